/*
 * Builds a Java-format event type whose payload is an object with a numeric field n. It asks
 * WeaveExpressionMetadataResolver for the output type of scripts, and for the event input type a
 * script implies. Errors records error messages and ignores warnings.
 */
package com.garletia.weave.el

import javax.xml.namespace.QName

import org.mule.metadata.api.builder.BaseTypeBuilder
import org.mule.metadata.api.model.{MetadataFormat, NothingType, NumberType, ObjectType, StringType}
import org.mule.metadata.message.MuleEventMetadataTypeBuilder
import org.mule.metadata.message.el.ExpressionLanguageMetadataTypeResolver.MessageCallback
import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

import scala.collection.JavaConverters._

class WeaveExpressionMetadataResolverTest extends AnyFreeSpec with Matchers {

  private val types = BaseTypeBuilder.create(MetadataFormat.JAVA)

  private class Errors extends MessageCallback {
    var errors = Vector[String]()

    override def warning(message: String): Unit = {}

    override def error(message: String): Unit = errors :+= message
  }

  "the resolver types an expression's result from the event's types, and an event's types from an expression" in {
    val payload = types.objectType()
    val n = payload.addField()
    n.key(new QName("n"))
    n.value(types.numberType())
    val event = new MuleEventMetadataTypeBuilder()
    event.message().payload(payload.build())
    val resolver = new WeaveExpressionMetadataResolver()

    val output = resolver.getOutputType(event.build(), "%output application/json\n---\n{n: payload.n + 1}", new Errors)
    // The output directive sets the result's format, and the field keeps a number type from
    // payload.n + 1.
    output.getMetadataFormat.id shouldBe "json"
    output.asInstanceOf[ObjectType].fields.map(f => (f.getKey.getName.getLocalPart, f.getValue)) should matchPattern { case Seq(("n", _: NumberType)) => }

    val errors = new Errors
    // An invalid script types as NothingType and reports exactly one error.
    resolver.getOutputType(event.build(), "payload.n ++", errors) shouldBe a[NothingType]
    errors.errors should have size 1

    val input = new MuleEventMetadataTypeBuilder()
    // Both calls add to the same builder: the expected String types the variable "total", and the
    // expected Number types the payload.
    resolver.getInputType("variables.total", types.stringType().build(), input, new Errors)
    resolver.getInputType("payload", types.numberType().build(), input, new Errors)
    val inputType = input.build()
    inputType.getVariables.fields.map(f => (f.getKey.getName.getLocalPart, f.getValue)) should matchPattern { case Seq(("total", _: StringType)) => }
    inputType.getMessageType.getPayloadType.get() shouldBe a[NumberType]
  }
}
