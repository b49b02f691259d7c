// Plays the ESB host's part for the expression language (012): loads the service provider, binds
// values and a host function, evaluates, validates and types expressions, and prints the results.
package com.garletia.weave.el.host

import java.io.InputStream

import com.garletia.weave.el.{WeaveExpressionMetadataResolver, WeaveServiceProvider}
import org.apache.commons.io.IOUtils
import org.mule.metadata.api.builder.BaseTypeBuilder
import org.mule.metadata.api.model.MetadataFormat
import org.mule.metadata.message.MuleEventMetadataTypeBuilder
import org.mule.metadata.message.el.ExpressionLanguageMetadataTypeResolver.MessageCallback
import org.mule.runtime.api.el._
import org.mule.runtime.api.metadata.{DataType, TypedValue}

import scala.collection.JavaConverters._

/**
 * Runs the expression executor end to end: takes the service the provider offers for
 * ExpressionExecutor (the final get throws if it offers none), adds a global vars binding,
 * evaluates a concatenation, a JSON script and a call to a bound ExpressionFunction, prints
 * validation messages for an unfinished expression, then resolves the JSON script's output type
 * for a payload object with a number field n.
 */
object HostExample {

  def typed(value: Any, mediaType: String = "application/java"): TypedValue[Any] =
    new TypedValue[Any](value, DataType.builder().fromObject(value).mediaType(mediaType).build())

  def show(result: TypedValue[_]): String = {
    val value = result.getValue match {
      case stream: InputStream => IOUtils.toString(stream, result.getDataType.getMediaType.getCharset().get())
      case other => other
    }
    s"$value (${result.getDataType.getMediaType})"
  }

  def main(args: Array[String]): Unit = {
    val executor = new WeaveServiceProvider().providedServices().asScala
      .collectFirst { case d if d.getServiceClass == classOf[ExpressionExecutor] => d.getService.asInstanceOf[ExpressionExecutor] }.get
    executor.addGlobalBindings(BindingContext.builder().addBinding("vars", typed(Map("suffix" -> "!").asJava)).build())

    val person = BindingContext.builder().addBinding("payload", typed(Map("name" -> "Ada").asJava)).build()
    println(show(executor.evaluate("payload.name ++ \" \" ++ vars.suffix", person)))

    val counter = BindingContext.builder().addBinding("payload", typed(Map("n" -> Integer.valueOf(41)).asJava)).build()
    val increment = "%output application/json\n---\n{n: payload.n + 1}"
    println(show(executor.evaluate(increment, counter)))

    val greet = new ExpressionFunction {
      override def call(parameters: Array[AnyRef], context: BindingContext): AnyRef = s"Hello, ${parameters(0)}"

      override def parameters(): java.util.List[FunctionParameter] =
        java.util.Collections.singletonList(new FunctionParameter("name", DataType.builder().fromType(classOf[String]).build()))
    }
    val withFunction = BindingContext.builder().addAll(person).addBinding("greet", typed(greet)).build()
    println(show(executor.evaluate("greet(payload.name)", withFunction)))

    val validation = executor.validate("payload.name ++")
    validation.messages.asScala.foreach(m => println(s"${m.severity} at ${m.location}: ${m.message}"))

    val callback = new MessageCallback {
      override def warning(message: String): Unit = println(s"warning: $message")

      override def error(message: String): Unit = println(s"error: $message")
    }
    val numberObject = BaseTypeBuilder.create(MetadataFormat.JAVA).objectType()
    val field = numberObject.addField()
    field.key(new javax.xml.namespace.QName("n"))
    field.value(BaseTypeBuilder.create(MetadataFormat.JAVA).numberType())
    val event = new MuleEventMetadataTypeBuilder()
    event.message().payload(numberObject.build())
    val outputType = new WeaveExpressionMetadataResolver().getOutputType(event.build(), increment, callback)
    println(s"$outputType (${outputType.getMetadataFormat})")
  }
}
