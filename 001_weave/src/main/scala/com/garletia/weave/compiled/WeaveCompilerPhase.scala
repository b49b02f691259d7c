/*
 * Compiles a parsed, scoped document into a generated mapping class and runs it. The compiler
 * phase hands the document to WeaveToJavaCompiler and, on success, wraps the generated class in
 * CompiledExecutableWeave. That wrapper reads its input and output directive options once, when it
 * is built, and turns their literal values into Java values. At run time it wraps each named
 * reader in a lazily loading CompiledReaderValue and registers it with the context so it gets
 * closed later. It then builds the generated class with the merged inputs and executes it. write
 * applies the output options and namespaces to the writer around that same run.
 */
package com.garletia.weave.compiled

import java.nio.charset.Charset

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.Value
import com.garletia.weave.model.values.wrappers.DelegateValue
import com.garletia.weave.module.reader.Reader
import com.garletia.weave.module.writer.{ConfigurableEncoding, Writer}
import com.garletia.weave.parser.ast.header.directives._
import com.garletia.weave.parser.ast.structure.{BooleanNode, DocumentNode, NullNode, NumberNode, StringNode}
import com.garletia.weave.parser.location.Location
import com.garletia.weave.parser.phase._
import com.garletia.weave.runtime.{CompilationResult, ExecutableWeave}

import scala.collection.JavaConversions._

object WeaveCompilerPhase extends CompilationPhase[AstNodeResultAware[DocumentNode] with ParsingContentAware with ScopeNavigatorResultAware, CompilationResult]{

  override def call(source: AstNodeResultAware[DocumentNode] with ParsingContentAware with ScopeNavigatorResultAware, context: ParsingContext): PhaseResult[_ <: CompilationResult] = {
    val astNode = source.astNode
    // The class is compiled under the input's local name, and the compiler gets the context's
    // message collector; a None result becomes a FailureResult.
    val executableWeave = new WeaveToJavaCompiler(source.scope).compile(source.input.nameIdentifier.localName.name, astNode, context.messageCollector)
    executableWeave match {
      case Some(x) =>
        SuccessResult(new CompilationResult(source.astNode, new CompiledExecutableWeave(x, source.astNode)), context)
      case None =>
        FailureResult(context)
    }
  }
}

/**
  * Represents an Executable Weave resulting from the compilation of a Weave Source Code
  *
  * @param delegate The Java class that was generated as a result of the compilation of a Weave Source Code
  */
class CompiledExecutableWeave(delegate : Class[_], val astDocument : DocumentNode) extends ExecutableWeave {

  /**
   * getConstructor throws at construction unless the generated class has a public constructor
   * taking (java.util.Map, EvaluationContext).
   */
  private val constructor = delegate.getConstructor(classOf[java.util.Map[_, _]], classOf[EvaluationContext])
  /**
   * Keys each input directive's variable name to its options paired with their converted values.
   * If two directives share a name, toMap keeps the last one.
   */
  private val readersConfigurations : Map[String, Seq[(DirectiveOption, Any)]] = astDocument.header.directives.collect { case x : InputDirective => x }.map { inputDirective =>
    inputDirective.variable.name -> {
      val opts = inputDirective.options.getOrElse(Seq())
      val optsValues = opts map(opt => opt -> toJavaValue(opt))
      optsValues
    }
  }.toMap
  /**
   * Only the first output directive counts; with none, the writer gets no options.
   */
  private val writerConfiguration = astDocument.header.directives.collectFirst{case x : OutputDirective => x}.map { od =>
    val opts = od.options.getOrElse(Seq())
    val optsValues = opts map (opt => opt -> toJavaValue(opt))
    optsValues
  }.getOrElse(Seq())

  /**
   * Picks the narrowest fitting type. For example, "10" becomes Int 10, and a whole number too
   * large for Long becomes BigInt. "1.5" becomes Double 1.5, and only a fraction outside Double
   * range becomes BigDecimal.
   */
  private def toJavaValue(opt : DirectiveOption) = {
    opt.value match {
      case num : NumberNode =>
        val n = spire.math.Number.apply(num.literalValue)
        if(n.isWhole()){
          if(n.canBeInt){
            n.toInt
          } else if(n.canBeLong){
            n.toLong
          } else {
            n.toBigInt
          }
        } else {
          if(n.withinDouble){
            n.toDouble
          } else {
            n.toBigDecimal
          }
        }
      case str : StringNode =>
        str.value
      case str : BooleanNode =>
        str.literalValue.toBoolean
      case _ : NullNode =>
        null
    }
  }

  override def execute(readers : Map[String, Reader], values : Map[String, Value[_]], ctx: EvaluationContext): Value[_] = {
    try {
      run(readers, values, ctx)
    } finally {
      // The context is closed in finally even when run throws, but only when the context asks for
      // it; otherwise the lazy result stays readable.
      if (ctx.shouldCloseAfterExecution) {
        ctx.close()
      }
    }
  }

  /**
   * Runs the mapping and leaves the context open, so write can still read the lazy result.
   */
  private def run(readers : Map[String, Reader], values : Map[String, Value[_]], ctx: EvaluationContext): Value[_] = {
    // A reader with no matching input directive gets no options. Registering it lets ctx.close()
    // close the underlying reader.
    val configuredReaders: Map[String, CompiledReaderValue] = readers.map((readerWithName: (String, Reader)) => {
      val readerValue = new CompiledReaderValue(readerWithName._2, readerWithName._1, readersConfigurations.getOrElse(readerWithName._1, Seq()))
      ctx.registerCloseable(readerValue)
      readerWithName._1 -> readerValue
    })
    // Because the readers are added after the values in ++, a reader wins over a value of the same
    // name.
    constructor.newInstance(mapAsJavaMap(values ++ configuredReaders), ctx).asInstanceOf[DWMapping].execute()
  }

  /**
    * Writes a value into a Writer.
    *
    * @param writer  Where to write the value
    */
  override def write(writer: Writer, readers : Map[String, Reader], values : Map[String, Value[_]], ctx: EvaluationContext): (Any, Charset) = {
    try {
      // Options must reach the writer before startDocument, and namespaces before the value is
      // written.
      writerConfiguration.foreach { config =>
        writer.setOption(config._1.location, config._1.name.value, config._2)
      }

      writer.startDocument(this.astDocument)
      this.astDocument.header.directives.collect { case nd : NamespaceDirective => nd }
        .foreach(namespaceDirective => {
          writer.defineNamespace(namespaceDirective, namespaceDirective.prefix.name, namespaceDirective.uri.literalValue)
        })

      writer.writeValue(run(readers, values, ctx))(ctx)
      writer.endDocument(this.astDocument)
    } finally {
      if(ctx.shouldCloseAfterExecution)
      {
        // The writer is closed before the context, and only when the context asks to close after
        // execution.
        writer.close()
        ctx.close()
      }
    }
    (writer.result, writer match{case ce : ConfigurableEncoding => ce.charset case _ => java.nio.charset.Charset.defaultCharset()})
  }
}

private class CompiledReaderValue(reader : Reader, name : String, options : Seq[(DirectiveOption,Any)]) extends DelegateValue[Any] with AutoCloseable {
  var readerRootValue : Value[Any] = null

  override def value(implicit ctx: EvaluationContext): Value[Any] = {
    // The first call applies the options and reads the root; later calls return the cached root,
    // so options are applied only once.
    if(readerRootValue == null ) {
      options.foreach { config =>
        reader.setOption(config._1.location, config._1.name.value, config._2)
      }
      readerRootValue = reader.root(name)
    }
    readerRootValue
  }

  override def location(): Location = Location(name)

  /// Close delegates to the Close of Reader because this instance is the CloseableValue registered with the context per Reader
  override def close(): Unit = {
    this.reader.close()
  }
}
