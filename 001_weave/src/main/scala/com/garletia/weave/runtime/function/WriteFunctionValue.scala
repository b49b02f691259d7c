/*
 * Serializes a value to text at runtime with the writer of the data format chosen by content type.
 * call checks the argument count and fills in defaults, getModule resolves the format, the writer
 * properties become writer options, and the writer is then driven through header and document
 * events under a child evaluation context. The writer's result is turned into a string at the end.
 */
package com.garletia.weave.runtime.function

import java.nio.charset.Charset

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.{EmptyLocationCapable, UnknownLocationCapable}
import com.garletia.weave.model.structure.KeyValuePair
import com.garletia.weave.model.types._
import com.garletia.weave.model.values._
import com.garletia.weave.module.{DataFormat => Module, DataFormatManager => ModuleManager}
import com.garletia.weave.module.pojo.writer.ChildEvaluationContext
import com.garletia.weave.module.reader.AutoPersistedOutputStream
import com.garletia.weave.module.writer.ConfigurableEncoding
import com.garletia.weave.parser.location.UnknownLocation
import com.garletia.weave.runtime.exception.{NotEnoughArgumentsException, TooManyArgumentsException, UnknownContentTypeException}

import scala.io.Source

class WriteFunctionValue extends FunctionValue with EmptyLocationCapable {

  hasMultipleUses = false

  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): StringValue = {
    if (args.size > parameters.size) {
      throw new TooManyArgumentsException(location(), args.size, parameters)
    }

    if (args.isEmpty) {
      //We should at least have the first parameter
      throw new NotEnoughArgumentsException(location(), args.length, parameters)
    }
    // Fills in the defaults for the missing content type and writer properties
    val params = args.length match {
      // The arity checks above and the three declared parameters leave only one, two or three
      // arguments, so these cases cover every call that gets this far.
      case 1 => (args(0), StringValue("application/dw"), ObjectValue(Seq())(UnknownLocationCapable))
      case 2 => (args(0), StringType.coerce(args(1)), ObjectValue(Seq())(UnknownLocationCapable))
      case 3 => (args(0), StringType.coerce(args(1)), ObjectType.coerce(args(2)))
    }

    val module = getModule(ctx, params._2)

    val writer = module.writer(None)

    val readerProperties = params._3.evaluate
    val keyValuePairs = readerProperties.map((x: Value[KeyValuePair]) => x.evaluate)
    // Each property value is coerced to a string and set as a writer option, with the key's
    // location passed along for error reporting.
    keyValuePairs.foreach { kvp =>
      val propertyName = kvp._1.evaluate.name
      val value = StringType.coerce(kvp._2).evaluate
      writer.setOption(kvp._1.location(), propertyName, value)
    }

    val childExecutionContext = new ChildEvaluationContext(writer, ctx)
    // The finally block closes the child context even when writing fails, after the header,
    // document start, value and document end have been written in that order.
    try {
      writer.startHeader(this)
      writer.endHeader(this)
      writer.startDocument(this)
      writer.writeValue(params._1, childExecutionContext)
      writer.endDocument(this)
    } finally {
      childExecutionContext.close()
    }
    StringValue(writer.result match {
      // A persisted stream is decoded with the writer's configured charset when it has one, and
      // with the platform default otherwise.
      case pstream: AutoPersistedOutputStream =>
        val charset = writer match {
          case cs: ConfigurableEncoding => cs.charset
          case _ => Charset.defaultCharset()
        }
        val source = Source.fromInputStream(pstream.getInputStream, charset.name())
        try source.mkString finally source.close()
      // Any other result is converted with String.valueOf.
      case value: AnyRef => String.valueOf(value)
    })
  }

  /**
   * An unrecognized content type is reported as UnknownContentTypeException at an unknown
   * location.
   */
  private def getModule(ctx: EvaluationContext, contentTypeValue: Value[String]): Module = {
    val contentType = contentTypeValue.evaluate(ctx)
    val maybeModule = ModuleManager.byContentType(contentType)
    val module = maybeModule.getOrElse(throw new UnknownContentTypeException(UnknownLocation, contentType))
    module
  }

  override def parameters(): Seq[FunctionParameter] = Seq(FunctionParameter("value"),
    FunctionParameter("contentType", StringType),
    FunctionParameter("writerProperties", ObjectType))
}
