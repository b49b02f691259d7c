// The example that plays the ESB host's part for the plug-in (006), on the plain stand-ins of the
// host's API beside it: it declares a global MVEL function, configures a transform-message
// processor from the plug-in's elements, sends it a message, calls the plug-in's expression-language
// function and asks the editor's preview, validation, mime types and reader options. README shows
// how to run it.
package com.garletia.weave.mule.example

import java.io.{InputStream, StringReader}
import java.util
import javax.xml.parsers.DocumentBuilderFactory

import com.garletia.weave.lang.{ModuleMimeTypesAPI, ModuleOptionsAPI, PreviewRunner}
import com.garletia.weave.mule.WeaveMessageProcessor
import com.garletia.weave.mule.config.WeaveNamespaceHandler
import com.garletia.weave.mule.el.WeaveExpressionLanguageExtension
import org.apache.commons.io.IOUtils
import org.mule.api.el.{ExpressionLanguageContext, ExpressionLanguageFunction}
import org.mule.api.transport.PropertyScope
import org.mule.construct.Flow
import org.mule.el.mvel.MVELExpressionLanguage
import org.mule.mvel2.compiler.ExpressionCompiler
import org.mule.mvel2.util.CompilerTools
import org.mule.{DefaultMuleContext, DefaultMuleEvent, DefaultMuleMessage, MessageExchangePattern}
import org.springframework.beans.factory.support.DefaultListableBeanFactory
import org.springframework.beans.factory.xml.{BeanDefinitionParserDelegate, ParserContext, XmlBeanDefinitionReader}
import org.springframework.core.io.ByteArrayResource
import org.xml.sax.InputSource

import scala.collection.JavaConverters._
import scala.collection.mutable

object EsbHostExample {

  val config: String =
    """<transform-message mode="immediate">
      |  <input-payload mimeType="application/json"/>
      |  <input-inbound-property propertyName="lines" mimeType="application/csv">
      |    <reader-property name="separator" value=";"/>
      |  </input-inbound-property>
      |  <set-payload><![CDATA[%dw 1.0
      |%output application/json
      |---
      |{ order: payload.id, customer: flowVars.customer, skus: inboundProperties.lines map $.sku }]]></set-payload>
      |  <set-variable variableName="total"><![CDATA[%dw 1.0
      |%output application/java
      |---
      |payload.items.price reduce ($ + $$)]]></set-variable>
      |  <set-variable variableName="greeting"><![CDATA[%dw 1.0
      |%output application/java
      |---
      |greet(flowVars.customer)]]></set-variable>
      |</transform-message>""".stripMargin

  val order = """{"id": 7, "items": [{"price": 2.5}, {"price": 4}]}"""

  /** The variables of one expression and the functions that extensions declare to it. */
  class ExampleExpressionContext(variables: Map[String, AnyRef]) extends ExpressionLanguageContext {
    val functions = mutable.Map[String, ExpressionLanguageFunction]()

    def getVariable[T](name: String): T = variables(name).asInstanceOf[T]

    def declareFunction(name: String, function: ExpressionLanguageFunction): Unit = functions(name) = function
  }

  def main(args: Array[String]): Unit = {
    val muleContext = new DefaultMuleContext("example")

    // The plug-in's namespace handler parses the element into bean definitions; Spring builds the
    // processor through TransformMessageFactoryBean.
    val handler = new WeaveNamespaceHandler
    handler.init()
    val beanFactory = new DefaultListableBeanFactory
    val readerContext = new XmlBeanDefinitionReader(beanFactory).createReaderContext(new ByteArrayResource(config.getBytes("UTF-8")))
    val documentBuilderFactory = DocumentBuilderFactory.newInstance()
    documentBuilderFactory.setNamespaceAware(true)
    val element = documentBuilderFactory.newDocumentBuilder().parse(new InputSource(new StringReader(config))).getDocumentElement
    beanFactory.registerBeanDefinition("transform", handler.parse(element, new ParserContext(readerContext, new BeanDefinitionParserDelegate(readerContext))))
    val processor = beanFactory.getBean("transform").asInstanceOf[WeaveMessageProcessor]

    // The host's global function, compiled from its MVEL source; the processor's scripts may call it.
    val language = muleContext.getExpressionLanguage.asInstanceOf[MVELExpressionLanguage]
    language.getGlobalFunctions.putAll(CompilerTools.extractAllDeclaredFunctions(new ExpressionCompiler("def greet(name) { \"Dear \" + name }").compile()))

    val message = new DefaultMuleMessage(order, muleContext)
    message.setInvocationProperty("customer", "ACME")
    message.setProperty("lines", "sku;qty\nA1;2\nB2;1", PropertyScope.INBOUND)
    val event = new DefaultMuleEvent(message, MessageExchangePattern.REQUEST_RESPONSE, new Flow("orders", muleContext))
    processor.process(event)

    // The expression-language function reads the same message, and leaves its payload stream
    // rewound for the host, which prints it next.
    val extension = new WeaveExpressionLanguageExtension
    extension.setMuleContext(muleContext)
    val expressionContext = new ExampleExpressionContext(Map("_muleEvent" -> event, "_muleMessage" -> message))
    extension.configureContext(expressionContext)
    val expression = "%dw 1.0\n%output application/java\n---\nflowVars.customer ++ \" ordered \" ++ payload.skus[0]"
    val value = expressionContext.functions("dw").call(Array(expression), expressionContext)
    println("payload: " + text(message.getPayload))
    println("flowVars.total: " + message.getInvocationProperty[AnyRef]("total"))
    println("flowVars.greeting: " + message.getInvocationProperty[AnyRef]("greeting"))
    println("dw(): " + value)

    val sample: util.Map[String, Object] = Map[String, Object]("content-type" -> "application/json", "sample-data" -> order).asJava
    val none = new util.HashMap[String, util.Map[String, Object]]()
    val script = "%dw 1.0\n%output application/json\n---\n{ count: sizeOf payload.items, first: payload.items[0].price }"
    println("preview: " + PreviewRunner.runPreview(script, sample, none, none, none, none, none, new util.ArrayList[String]()))
    val withTwice = "%dw 1.0\n%output application/json\n---\n{ doubled: twice(payload.id) }"
    println("preview with functions: " + PreviewRunner.runPreview(withTwice, sample, none, none, none, none, none, util.Arrays.asList("def twice(x) { x * 2 }")))
    println("validate: " + PreviewRunner.validate("%dw 1.0\n%output application/json\n---\n{ total: payload.totl + amount }"))
    println("mime types: " + ModuleMimeTypesAPI.mimeTypes())
    println("csv reader options: " + ModuleOptionsAPI.readerOptions("application/csv").asScala.map(_.get("name")).mkString(", "))
  }

  private def text(value: Any): String = value match {
    case stream: InputStream => IOUtils.toString(stream, "UTF-8")
    case other => String.valueOf(other)
  }
}
