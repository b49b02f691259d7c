/*
 * Turns a parsed document with its scope into a compiled Java class and runs that class
 * reflectively. The compiler phase passes the document and scope to WeaveToJavaTransformer and
 * wraps any class it produces in a ReflectiveExecutableWeave. That executable reads the reader
 * options of each input directive up front and converts their literals to JVM values. On each
 * execution it wraps every reader in a ReaderValue, merges those with the given values, and hands
 * the merged map to the compiled class's constructor. A ReaderValue applies its options and reads
 * its root only on first access, then caches the root.
 */
package com.garletia.weave.compiler

import java.lang.reflect.Constructor

import com.garletia.weave.DWMapping
import com.garletia.weave.engine.{EvaluationContext, ExecutableWeave}
import com.garletia.weave.model.values._
import com.garletia.weave.model.values.wrappers.DelegateValue
import com.garletia.weave.parser.ast.header.directives.{DirectiveOption, InputDirective}
import com.garletia.weave.parser.ast.structure.{BooleanNode, DocumentNode, NullNode, NumberNode, StringNode}
import com.garletia.weave.parser.location.Location
import com.garletia.weave.parser.phase.{AstNodeResultAware, CompilationPhase, FailureResult, ParsingContentAware, ParsingContext, PhaseResult, ScopeNavigatorResultAware, SuccessResult}
import com.garletia.weave.reader.Reader
import spire.math._

import scala.collection.JavaConversions

object WeaveCompilerPhase extends CompilationPhase[AstNodeResultAware[DocumentNode] with ParsingContentAware with ScopeNavigatorResultAware, CompilationResult] {
  /**
   * A compiled class yields SuccessResult and no class yields FailureResult; both carry the
   * context's message collector, so diagnostics reach the caller either way.
   */
  override def call(source: AstNodeResultAware[DocumentNode] with ParsingContentAware with ScopeNavigatorResultAware, context: ParsingContext): PhaseResult[_ <: CompilationResult] = {
    val astNode: DocumentNode = source.astNode
    val executableWeave = new WeaveToJavaTransformer(source.scope).compile(source.input.name, astNode, context.messageCollector)
    executableWeave match {
      case Some(x) => {
        val compilationResult = CompilationResult(source.astNode, new ReflectiveExecutableWeave(x, source.astNode))
        SuccessResult(compilationResult, context.messageCollector)
      }
      case None => FailureResult(context.messageCollector)
    }
  }
}

case class CompilationResult(astNode: DocumentNode, executable: ExecutableWeave)

class ReflectiveExecutableWeave(delegate: Class[_], astNode: DocumentNode) extends ExecutableWeave {


  /**
   * Resolved eagerly, so building this executable fails with NoSuchMethodException when the
   * compiled class has no public constructor taking a java.util.Map.
   */
  private val constructor: Constructor[_] = delegate.getConstructor(classOf[java.util.Map[String, Value[_]]])

  // Reader options of each input directive, resolved once when the executable is built
  private val readersConfigurations: Map[String, Seq[(DirectiveOption, Any)]] = astNode.header.directives.collect {
    case inputDirective: InputDirective => inputDirective
  }.map { inputDirective =>
    // A directive without options yields an empty sequence and still gets an entry.
    val opts = inputDirective.options.getOrElse(Seq())
    val optsValues = opts.map(opt => (opt, toJavaValue(opt)))
    (inputDirective.variable.name, optsValues)
  }.toMap

  /**
   * Picks the narrowest JVM type for a number: "5" gives Int, "3000000000" gives Long, a larger
   * whole number gives BigInt, "1.5" gives Double, and a fraction outside Double's range gives
   * BigDecimal.
   */
  def toJavaValue(opt: DirectiveOption): Any = {
    opt.value match {
      case nn: NumberNode => {
        val value = nn.literalValue
        val number: Number = Number(value)
        if (number.isWhole()) {
          if (number.canBeInt()) {
            number.toInt
          } else if (number.canBeLong()) {
            number.toLong
          } else {
            number.toBigInt()
          }
        } else {
          if (number.withinDouble()) {
            number.toDouble
          } else {
            number.toBigDecimal
          }
        }
      }
      case sn: StringNode => sn.value
      case bn: BooleanNode => bn.literalValue.toBoolean
      case _: NullNode => null
    }
  }

  override def execute(values: Map[String, Value[_]], readers: Map[String, Reader]): Value[_] = {

    // A reader with no matching input directive gets no options.
    val configuredReaders = readers.map(readerWithName => {
      (readerWithName._1 -> new ReaderValue(readerWithName._2, readerWithName._1, readersConfigurations.getOrElse(readerWithName._1, Seq())))
    })

    // When a key is both a value and a reader name, the reader wins, because the right side of ++
    // overrides.
    val mapping: DWMapping = constructor.newInstance(JavaConversions.mapAsJavaMap(values ++ configuredReaders)).asInstanceOf[DWMapping]
    mapping.execute()
  }
}

class ReaderValue(reader: Reader, name: String, options: Seq[(DirectiveOption, Any)]) extends DelegateValue[Any] {

  /**
   * Null means the root has not been read yet.
   */
  var readerRootValue: Value[Any] = null

  override def value(implicit ctx: EvaluationContext): Value[Any] = {
    //The reader is configured and its root value resolved the first time the value is accessed
    if (readerRootValue == null) {
      // Options are set before root is called, so the reader parses with them.
      options.foreach(config => {
        reader.setOption(config._1.location, config._1.name.value, config._2)
      })
      readerRootValue = reader.root(name)
    }
    readerRootValue
  }

  override def location(): Location = {
    Location(name)
  }
}
