/*
 * Parses input-* elements into factory bean definitions attached to the parent's
 * inputConfiguration property. Each subclass chooses the factory class and builds the key from a
 * prefix, a colon and an attribute value. parseChild sets mimeType and key on the definition
 * before postProcess finishes it.
 */
package com.garletia.weave.mule.config

import org.mule.config.spring.parsers.generic.ChildDefinitionParser
import org.springframework.beans.factory.support.BeanDefinitionBuilder
import org.springframework.beans.factory.xml.ParserContext
import org.w3c.dom.Element

abstract class WeaveReaderConfigurationParser(clazz: Class[_]) extends ChildDefinitionParser("inputConfiguration", clazz) {

  override def parseChild(element: Element, parserContext: ParserContext, builder: BeanDefinitionBuilder): Unit = {
    val assembler = getBeanAssembler(element, builder)
    builder.addPropertyValue("mimeType", getMimeType(element))
    builder.addPropertyValue("key", key(element))
    postProcess(parserContext, assembler, element)
  }

  def key(element: Element): String

  /**
   * Gives Some of the attribute text whenever the attribute is present, otherwise None.
   */
  def getMimeType(element: Element): Option[String] = {
    if (element.hasAttribute("mimeType")) {
      Option(element.getAttribute("mimeType"))
    } else {
      None
    }
  }
}

class WeaveInputPayloadParser extends WeaveReaderConfigurationParser(classOf[InputPayloadFactoryBean]) {
  /**
   * The payload key has nothing after the colon, so it is exactly payload:.
   */
  override def key(element: Element) = "payload:"
}

class WeaveInputVariableParser extends WeaveReaderConfigurationParser(classOf[InputVariableFactoryBean]) {
  /**
   * variableName="order" gives the key flowVar:order.
   */
  override def key(element: Element) = WeaveConstants.flowvar + ":" + element.getAttribute(WeaveConstants.variablename)
}

/**
 * Session, inbound and outbound inputs reuse InputVariableFactoryBean; only the key prefix
 * differs.
 */
class WeaveInputSessionVariableParser extends WeaveReaderConfigurationParser(classOf[InputVariableFactoryBean]) {
  override def key(element: Element) = WeaveConstants.sessionvar + ":" + element.getAttribute(WeaveConstants.variablename)
}

class WeaveInputInboundPropertyParser extends WeaveReaderConfigurationParser(classOf[InputVariableFactoryBean]) {
  override def key(element: Element) = WeaveConstants.inboundproperty + ":" + element.getAttribute(WeaveConstants.propertyname)
}

class WeaveInputOutboundPropertyParser extends WeaveReaderConfigurationParser(classOf[InputVariableFactoryBean]) {
  override def key(element: Element) = WeaveConstants.outboundproperty + ":" + element.getAttribute(WeaveConstants.propertyname)
}
