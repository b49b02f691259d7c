/*
 * Maps each weave namespace element to its bean definition parser and defines the reader-property
 * parser and the KeyValuePair holder the other parsers produce. transform-message becomes a
 * TransformMessageFactoryBean, set-* elements become transform pairs, input-* elements become
 * input configuration pairs, and reader-property elements become name and value pairs under an
 * input. Output keys combine a constant prefix, a colon and an element attribute.
 */
package com.garletia.weave.mule.config

import org.mule.config.spring.handlers.AbstractMuleNamespaceHandler
import org.mule.config.spring.parsers.generic.ChildDefinitionParser
import org.springframework.beans.factory.support.BeanDefinitionBuilder
import org.springframework.beans.factory.xml.ParserContext
import org.w3c.dom

/**
 * Registers the bean definition parsers for the weave namespace elements.
 */
class WeaveNamespaceHandler extends AbstractMuleNamespaceHandler {
  /**
   * Each parser is bound to the local element name used in configuration XML.
   */
  def init(): Unit = {
    registerMuleBeanDefinitionParser("transform-message", new ChildDefinitionParser("messageProcessor", classOf[TransformMessageFactoryBean]))
    registerMuleBeanDefinitionParser("set-payload", new WeaveSetPayloadParser)
    registerMuleBeanDefinitionParser("set-variable", new WeaveSetVariableParser)
    registerMuleBeanDefinitionParser("set-session-variable", new WeaveSetSessionVariableParser)
    registerMuleBeanDefinitionParser("set-property", new WeaveSetPropertyParser)
    registerMuleBeanDefinitionParser("input-payload", new WeaveInputPayloadParser)
    registerMuleBeanDefinitionParser("input-variable", new WeaveInputVariableParser)
    registerMuleBeanDefinitionParser("input-session-variable", new WeaveInputSessionVariableParser)
    registerMuleBeanDefinitionParser("input-inbound-property", new WeaveInputInboundPropertyParser)
    registerMuleBeanDefinitionParser("input-outbound-property", new WeaveInputOutboundPropertyParser)
    registerMuleBeanDefinitionParser("reader-property", new PropertyReaderParser)
  }
}

class PropertyReaderParser extends ChildDefinitionParser("value", classOf[KeyValuePair]) {
  override def parseChild(element: dom.Element, parserContext: ParserContext, builder: BeanDefinitionBuilder) {
    // The flag is added before postProcess so that it is applied to this element's definition.
    addBeanFlag("org.mule.config.spring.MuleHierarchicalBeanDefinitionParserDelegate.MULE_NO_REGISTRATION")
    val assembler = getBeanAssembler(element, builder)
    // The pair key comes from the name attribute and its value from the value attribute, both as
    // raw strings.
    builder.addPropertyValue("key", element.getAttribute("name"))
    builder.addPropertyValue("value", element.getAttribute("value"))
    postProcess(parserContext, assembler, element)
  }
}

/**
 * Mutable holder with Spring setters; value is Object so it can carry script text or a
 * WeaveInputConfiguration.
 */
class KeyValuePair {
  private var key: String = null
  private var value: Object = null

  def setKey(key: String) {
    this.key = key
  }

  def setValue(value: Object) {
    this.value = value
  }

  def getKey: String = {
    return key
  }

  def getValue: Object = {
    return value
  }
}
