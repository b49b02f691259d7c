/*
 * Parses set-* elements into KeyValuePair beans for the parent's transform property, keyed by the
 * target and holding the script text. Subclasses supply only the key; parseChild adds the key and
 * value, then postProcess completes the definition.
 */
package com.garletia.weave.mule.config

import org.mule.config.spring.parsers.generic.ChildDefinitionParser
import org.springframework.beans.factory.support.BeanDefinitionBuilder
import org.springframework.beans.factory.xml.ParserContext
import org.w3c.dom.Element

abstract class WeaveTransformParser extends ChildDefinitionParser("transform", classOf[KeyValuePair]) {

  def key(element: Element): String

  override def parseChild(element: Element, parserContext: ParserContext, builder: BeanDefinitionBuilder): Unit = {
    val assembler = getBeanAssembler(element, builder)
    addBeanFlag("org.mule.config.spring.MuleHierarchicalBeanDefinitionParserDelegate.MULE_NO_RECURSE")
    builder.addPropertyValue("key", key(element))
    builder.addPropertyValue("value", contentOrResource(element))
    postProcess(parserContext, assembler, element)
  }

  /**
   * A resource attribute wins over inline text: the named resource is loaded through the reader's
   * resource loader, decoded as UTF-8 and closed after reading; otherwise the element's text
   * content is used.
   */
  private def contentOrResource(el: Element): String = {
    Option(el.getAttributeNode("resource")) match {
      case Some(resource) => {
        import scala.io.{Codec, Source}
        val source = Source.fromInputStream(getParserContext.getReaderContext.getReader.getResourceLoader.getResource(resource.getValue).getInputStream)(Codec.UTF8)
        try source.mkString finally source.close()
      }
      case None => el.getTextContent
    }
  }

}

class WeaveSetPayloadParser extends WeaveTransformParser {
  override def key(element: Element) = "payload:"
}

class WeaveSetVariableParser extends WeaveTransformParser {
  override def key(element: Element) = WeaveConstants.flowvar + ":" + element.getAttribute(WeaveConstants.variablename)
}

class WeaveSetPropertyParser extends WeaveTransformParser {
  /**
   * Uses the plain property prefix, so propertyName="id" gives property:id.
   */
  override def key(element: Element) = WeaveConstants.property + ":" + element.getAttribute(WeaveConstants.propertyname)
}

class WeaveSetSessionVariableParser extends WeaveTransformParser {
  override def key(element: Element) = WeaveConstants.sessionvar + ":" + element.getAttribute(WeaveConstants.variablename)
}
