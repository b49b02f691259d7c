/*
 * Serializes any value to text. One to three arguments are validated, and missing ones default to
 * the "application/dw" content type and an empty property object. The module for that content type
 * supplies a writer, which is configured from the properties and driven through header and
 * document calls inside a child execution context that is closed even on failure. The writer's
 * result is then turned into a string and wrapped in a StringValue: stream output is decoded with
 * the writer's charset, and anything else is stringified.
 */
package com.garletia.weave.engine.function

import java.nio.charset.Charset

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.functions.{NotEnoughArgumentsException, TooManyArgumentsException}
import com.garletia.weave.engine.ast.variables.NameSlot
import com.garletia.weave.engine.exception.UnknownContentTypeException
import com.garletia.weave.model.capabilities.{EmptyLocationCapable, UnknownLocationCapable}
import com.garletia.weave.model.types.{ObjectType, StringType}
import com.garletia.weave.model.values.{FunctionParameter, FunctionValue, ObjectValue, StringValue, Value}
import com.garletia.weave.module.{Module, ModuleManager}
import com.garletia.weave.parser.ast.capabilities.location.UnknownLocation
import com.garletia.weave.reader.AutoPersistedOutputStream
import com.garletia.weave.writer.pojo.ChildExecutionContext
import com.garletia.weave.writer.{ConfigurableEncoding, Writer}

class WriteFunctionValue extends FunctionValue with EmptyLocationCapable {

  override def parameters(): Seq[FunctionParameter] = Seq(FunctionParameter(NameSlot("value")), FunctionParameter(NameSlot("contentType")), FunctionParameter(NameSlot("writerProperties")))

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): StringValue = {
    if (args.size > parameters.size) {
      throw new TooManyArgumentsException(this.location(), args.size, this.parameters)
    } else if (args.isEmpty) {
      throw new NotEnoughArgumentsException(this.location(), args.length, this.parameters)
    }

    // Normalizes the arguments to a (value, content type, properties) triple. The checks above
    // leave only lengths 1 to 3, so this match never falls through. One argument gets both
    // defaults, and two arguments get only the empty property object.
    val params = args.length match {
      case 1 =>
        (args(0), StringValue("application/dw"), ObjectValue(Seq(), UnknownLocationCapable))
      case 2 =>
        (args(0), StringType.coerce(args(1)), ObjectValue(Seq(), UnknownLocationCapable))
      case 3 =>
        (args(0), StringType.coerce(args(1)), ObjectType.coerce(args(2)))
    }

    //args(0) = value (Any)
    //args(1) = Mime Type (String)
    //args(2) = Writer Properties (Object)
    val module = getModule(ctx, params._2)
    // Every property is set as a writer option before anything is written, by key name and with
    // its value coerced to a string.
    val writer: Writer = module.writer(None)
    val readerProperties = params._3.evaluate
    val keyValuePairs = readerProperties.map(x => x.evaluate)
    keyValuePairs.foreach(kvp => {
      val propertyName = kvp._1.evaluate.name
      val value = StringType.coerce(kvp._2).evaluate
      writer.setOption(kvp._1.location(), propertyName, value)
    })

    // The value is written through a child context tied to this writer; the header is started and
    // ended immediately, then the document brackets the single writeValue call.
    val childExecutionContext = new ChildExecutionContext(writer, ctx)
    try {
      writer.startHeader(this)
      writer.endHeader(this)
      writer.startDocument(this)
      writer.writeValue(params._1, childExecutionContext)
      writer.endDocument(this)
    }
    finally {
      // Running close in finally releases the child context even if a writer call throws, and the
      // exception still propagates afterwards.
      childExecutionContext.close()
    }

    // Stream results are decoded with the charset of the writer that produced them
    val result = writer.result match {
      case stream: AutoPersistedOutputStream =>
        val charset = writer match {
          case ce: ConfigurableEncoding => ce.charset
          // Falls back to the JVM default charset when the writer has no configurable
          // encoding.
          case _ => Charset.defaultCharset()
        }
        // Reads the whole persisted stream back into one string and closes the source even if
        // reading fails.
        val source = scala.io.Source.fromInputStream(stream.getInputStream, charset.name())
        try {
          source.mkString
        } finally {
          source.close()
        }
      // Any other result goes through String.valueOf, which yields "null" for a null result.
      case any => String.valueOf(any)
    }

    StringValue(result)
  }

  private def getModule(ctx: EvaluationContext, contentTypeValue: Value[String]) = {
    // Evaluates the content type and throws UnknownContentTypeException, with an unknown location,
    // when no module is registered for it.
    val contentType = contentTypeValue.evaluate(ctx)
    val maybeModule = ModuleManager.byContentType(contentType)
    maybeModule.getOrElse(throw new UnknownContentTypeException(UnknownLocation, contentType))
  }

}
