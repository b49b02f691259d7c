/*
 * Tests the Mule integration end to end on a shared test context. It covers the transform-message
 * processor in immediate and deferred mode, the "dw" expression-language function, and
 * PreviewRunner's preview and validate. Each message comes from event, which sets a flow variable
 * and an inbound property that the scripts read back. Each processor comes from processor, which
 * reads the payload as ";"-separated CSV whatever mime type the message carries.
 */
package com.garletia.weave.mule

import java.io.{ByteArrayOutputStream, InputStream}
import java.util

import com.garletia.weave.lang.PreviewRunner
import com.garletia.weave.mule.config.{InputPayloadFactoryBean, KeyValuePair, TransformMessageFactoryBean, WeaveConstants}
import com.garletia.weave.mule.el.WeaveExpressionLanguageExtension
import com.garletia.weave.runtime.exception.InvalidMimeTypeException
import org.apache.commons.io.IOUtils
import org.mule.api.el.{ExpressionLanguageContext, ExpressionLanguageFunction}
import org.mule.api.transport.{OutputHandler, PropertyScope}
import org.mule.construct.Flow
import org.mule.transformer.types.DataTypeFactory
import org.mule.{DefaultMuleContext, DefaultMuleEvent, DefaultMuleMessage, MessageExchangePattern}
import org.scalatest.freespec.AnyFreeSpec
import org.scalatest.matchers.should.Matchers

import scala.collection.JavaConverters._
import scala.collection.mutable

class PluginTest extends AnyFreeSpec with Matchers {

  /**
   * One context is shared by every test.
   */
  private val muleContext = new DefaultMuleContext("test")

  /**
   * Builds the key/value pair the factory beans take, both for reader options and for
   * target-to-script transforms.
   */
  private def pair(key: String, value: AnyRef): KeyValuePair = {
    val pair = new KeyValuePair
    pair.setKey(key)
    pair.setValue(value)
    pair
  }

  private def event(payload: AnyRef, mimeType: String = "*/*"): DefaultMuleEvent = {
    val message = new DefaultMuleMessage(payload, muleContext)
    message.setPayload(payload, DataTypeFactory.create(classOf[String], mimeType))
    message.setInvocationProperty("customer", "ACME")
    message.setProperty("channel", "web", PropertyScope.INBOUND)
    new DefaultMuleEvent(message, MessageExchangePattern.ONE_WAY, new Flow("orders", muleContext))
  }

  private def processor(mode: String, transforms: (String, String)*): WeaveMessageProcessor = {
    val factory = new TransformMessageFactoryBean
    factory.setMode(mode)
    val payloadInput = new InputPayloadFactoryBean
    payloadInput.setKey("payload:")
    payloadInput.setMimeType(Some("application/csv"))
    payloadInput.setValues(util.Arrays.asList(pair("separator", ";")))
    factory.setInputConfigurations(util.Arrays.asList(payloadInput.getObject))
    factory.setTransforms(transforms.map { case (key, script) => pair(key, script) }.asJava)
    factory.getObject
  }

  private def script(output: String, body: String) = s"%dw 1.0\n%output $output\n---\n$body"

  "the transform-message processor sets each target from the message as it came in" - {
    // A header row and two records: A1 with qty 2 and B2 with qty 1.
    val csv = "sku;qty\nA1;2\nB2;1"

    "immediate mode sets the payload, a flow variable, a session variable and an outbound property" in {
      val e = event(csv)
      processor(WeaveConstants.immediate_mode,
        "payload:" -> script("application/json", "{ customer: flowVars.customer, skus: payload map $.sku }"),
        "flowVar:count" -> script("application/java", "sizeOf payload"),
        "sessionVar:channel" -> script("application/java", "inboundProperties.channel"),
        "property:first" -> script("application/json", "{ sku: payload[0].sku }")).process(e)
      val message = e.getMessage
      // The JSON output comes back as an InputStream; all whitespace is stripped so the writer's
      // indentation doesn't matter.
      IOUtils.toString(message.getPayload.asInstanceOf[InputStream], "UTF-8").replaceAll("\\s", "") shouldBe """{"customer":"ACME","skus":["A1","B2"]}"""
      message.getDataType.getMimeType shouldBe "application/json"
      // sizeOf counts the two CSV records, so the flow variable holds 2.
      message.getInvocationProperty[AnyRef]("count") shouldBe 2
      message.getProperty("channel", PropertyScope.SESSION) shouldBe "web"
      message.getProperty("first", PropertyScope.OUTBOUND).toString.replaceAll("\\s", "") shouldBe """{"sku":"A1"}"""
    }

    "deferred mode sets an output handler that runs the script when it is written" in {
      val e = event(csv)
      processor(WeaveConstants.deferred_mode, "payload:" -> script("application/xml", "skus: { (payload map sku: $.sku) }")).process(e)
      val out = new ByteArrayOutputStream()
      // In deferred mode the payload is an OutputHandler, and the XML is only produced when it is
      // written to the stream here.
      e.getMessage.getPayload.asInstanceOf[OutputHandler].write(e, out)
      out.toString("UTF-8") should include("<skus>")
      out.toString("UTF-8") should include("<sku>B2</sku>")
    }
  }

  "the dw expression-language function runs a script on the current message" in {
    val e = event("""{"id": 7}""", "application/json")
    val functions = mutable.Map[String, ExpressionLanguageFunction]()
    // A minimal context: it hands the event and message to the extension under the names it asks
    // for, and records each function the extension declares.
    val context = new ExpressionLanguageContext {
      def getVariable[T](name: String): T = Map("_muleEvent" -> e, "_muleMessage" -> e.getMessage)(name).asInstanceOf[T]

      def declareFunction(name: String, function: ExpressionLanguageFunction): Unit = functions(name) = function
    }
    val extension = new WeaveExpressionLanguageExtension
    extension.setMuleContext(muleContext)
    extension.configureContext(context)
    val dw = functions("dw")
    // With only a script, dw returns a plain value; payload.id is 7 from the JSON payload, so the
    // result is "ACME-7-web".
    dw.call(Array("flowVars.customer ++ \"-\" ++ payload.id ++ \"-\" ++ inboundProperties.channel"), context) shouldBe "ACME-7-web"
    // With a mime type as the second argument, the result is written in that format and comes back
    // as an InputStream.
    IOUtils.toString(dw.call(Array("{ id: payload.id }", "application/json"), context).asInstanceOf[InputStream], "UTF-8").replaceAll("\\s", "") shouldBe """{"id":7}"""
    // An unknown output mime type raises InvalidMimeTypeException.
    an[InvalidMimeTypeException] should be thrownBy dw.call(Array("payload", "application/unknown"), context)
  }

  "preview runs a script on sample data and validate locates its errors" in {
    val sample: util.Map[String, Object] = Map[String, Object]("content-type" -> "application/json", "sample-data" -> """{"items": [1, 2, 3]}""").asJava
    val vars: util.Map[String, util.Map[String, Object]] = Map("rate" -> Map[String, Object]("content-type" -> "application/json", "sample-data" -> "10").asJava).asJava
    val none = new util.HashMap[String, util.Map[String, Object]]()
    // The items sum to 1+2+3 = 6, and the rate flow variable is 10, so the total is 60.
    val preview = PreviewRunner.runPreview(script("application/json", "{ total: (payload.items reduce ($ + $$)) * flowVars.rate }"),
      sample, vars, none, none, none, none, new util.ArrayList[String]())
    preview.get("success") shouldBe true
    preview.get("result").toString.replaceAll("\\s", "") shouldBe """{"total":60}"""

    PreviewRunner.validate(script("application/json", "{ a: payload.a, b: flowVars.b }")).get("success") shouldBe true
    val failed = PreviewRunner.validate(script("application/json", "{ a: payload.a + missing }"))
    failed.get("success") shouldBe false
    failed.get("startLine") shouldBe 4
    failed.get("startColumn") shouldBe 18
    failed.get("exceptionMessage").toString should include("missing")
  }

  "preview calls the host's MVEL functions compiled from their source" in {
    val sample: util.Map[String, Object] = Map[String, Object]("content-type" -> "application/json", "sample-data" -> """{"n": 21}""").asJava
    val none = new util.HashMap[String, util.Map[String, Object]]()
    def preview(functions: String*) = PreviewRunner.runPreview(script("application/json", "{ a: twice(payload.n), b: greet(\"Ada\") }"),
      sample, none, none, none, none, none, util.Arrays.asList(functions: _*))
    val result = preview("def twice(x) { x * 2 }", "def greet(n) { \"Hi \" + n }")
    result.get("success") shouldBe true
    result.get("result").toString.replaceAll("\\s+", " ") shouldBe """{ "a": 42, "b": "Hi Ada" }"""
    // A function source that won't compile throws from runPreview itself, not through a failed
    // result map.
    an[org.mvel2.CompileException] should be thrownBy preview("def twice(x) { x * }")
  }
}
