/*
 * Turns an inputConfiguration child element into a WeaveInputConfiguration bean for the parent;
 * parseChild only delegates, so parsing is entirely the inherited behaviour.
 */
package com.garletia.weave.mule.config

import com.garletia.weave.mule.WeaveInputConfiguration
import org.mule.config.spring.parsers.generic.ChildDefinitionParser
import org.springframework.beans.factory.support.BeanDefinitionBuilder
import org.springframework.beans.factory.xml.ParserContext
import org.w3c.dom.Element

class WeaveInputConfigurationParser extends ChildDefinitionParser("inputConfiguration", classOf[WeaveInputConfiguration]) {

  override def parseChild(element: Element, parserContext: ParserContext, builder: BeanDefinitionBuilder): Unit = {
    super.parseChild(element, parserContext, builder)
  }

}
