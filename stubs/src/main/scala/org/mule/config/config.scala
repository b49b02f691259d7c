// A plain stand-in for the ESB host's configuration support (org.mule.config: messages and the
// Spring namespace-handler and child-definition-parser bases), written for this project from the
// calls its plug-in makes. It is not the host: parse() turns one XML element and its children into
// Spring bean definitions the way the plug-in's parsers expect, and nothing more.
package org.mule.config.i18n {

  class Message(message: String) {
    def getMessage: String = message

    override def toString: String = message
  }

  object MessageFactory {
    def createStaticMessage(format: String, args: Any*): Message = new Message(format.format(args: _*))
  }

}

package org.mule.config.spring.handlers {

  import org.mule.config.spring.parsers.generic.ChildDefinitionParser
  import org.springframework.beans.factory.support.{AbstractBeanDefinition, ManagedList}
  import org.springframework.beans.factory.xml.ParserContext
  import org.w3c.dom.{Element, Node}

  import scala.collection.mutable

  abstract class AbstractMuleNamespaceHandler {
    private val parsers = mutable.Map[String, ChildDefinitionParser]()

    def init(): Unit

    def registerMuleBeanDefinitionParser(name: String, parser: ChildDefinitionParser): Unit = parsers(name) = parser

    /**
     * The bean definition of an element. Each child element's definition is added to the list
     * property named by its parser's setter in the plural (a "transform" child goes to "transforms"),
     * unless the element's parser asked not to recurse.
     */
    def parse(element: Element, parserContext: ParserContext): AbstractBeanDefinition = {
      val parser = parsers(element.getLocalName)
      val definition = parser.parse(element, parserContext)
      if (!parser.hasBeanFlag(ChildDefinitionParser.NO_RECURSE)) {
        val children = element.getChildNodes
        for (i <- 0 until children.getLength if children.item(i).getNodeType == Node.ELEMENT_NODE) {
          val child = children.item(i).asInstanceOf[Element]
          val property = parsers(child.getLocalName).setterMethod + "s"
          val list = Option(definition.getPropertyValues.get(property)).getOrElse(new ManagedList[AnyRef]()).asInstanceOf[ManagedList[AnyRef]]
          list.add(parse(child, parserContext))
          definition.getPropertyValues.add(property, list)
        }
      }
      definition
    }
  }

}

package org.mule.config.spring.parsers.generic {

  import org.springframework.beans.factory.support.{AbstractBeanDefinition, BeanDefinitionBuilder}
  import org.springframework.beans.factory.xml.ParserContext
  import org.w3c.dom.{Attr, Element}

  import scala.collection.mutable

  class BeanAssembler(val builder: BeanDefinitionBuilder)

  /** Parses an element into a bean of the given class that its parent holds under setterMethod. */
  class ChildDefinitionParser(val setterMethod: String, val beanClass: Class[_]) {
    private var parserContext: ParserContext = _
    private val flags = mutable.Set[String]()

    def getParserContext: ParserContext = parserContext

    def addBeanFlag(flag: String): Unit = flags += flag

    def hasBeanFlag(flag: String): Boolean = flags.contains(flag)

    def getBeanAssembler(element: Element, builder: BeanDefinitionBuilder): BeanAssembler = new BeanAssembler(builder)

    def postProcess(context: ParserContext, assembler: BeanAssembler, element: Element): Unit = {}

    /** Each attribute of the element sets the bean property of its name. */
    def parseChild(element: Element, parserContext: ParserContext, builder: BeanDefinitionBuilder): Unit = {
      val attributes = element.getAttributes
      for (i <- 0 until attributes.getLength) {
        val attribute = attributes.item(i).asInstanceOf[Attr]
        builder.addPropertyValue(attribute.getName, attribute.getValue)
      }
    }

    def parse(element: Element, parserContext: ParserContext): AbstractBeanDefinition = {
      this.parserContext = parserContext
      val builder = BeanDefinitionBuilder.genericBeanDefinition(beanClass)
      parseChild(element, parserContext, builder)
      builder.getBeanDefinition
    }
  }

  object ChildDefinitionParser {
    val NO_RECURSE = "org.mule.config.spring.MuleHierarchicalBeanDefinitionParserDelegate.MULE_NO_RECURSE"
  }

}
