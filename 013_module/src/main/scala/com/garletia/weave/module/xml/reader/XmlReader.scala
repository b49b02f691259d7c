/*
 * Turns XML from a source provider into a materialized object value by walking StAX events with a
 * stack of nodes. A start element pushes a node with its qualified name, its attributes and its
 * xsi:nil flag. Text and CDATA pile up in the top node's builder. An end element pops the node and
 * adds it to its parent, either as a plain value or as an object of its children. The root is
 * parsed once, lazily, and settings decide entity handling and which empty leaves become null.
 */
package com.garletia.weave.module.xml.reader

import java.io.{File, InputStream}
import java.nio.charset.Charset

import com.ctc.wstx.stax.WstxInputFactory
import com.garletia.weave.model.capabilities.UnknownLocationCapable
import com.garletia.weave.model.structure._
import com.garletia.weave.model.values.KeyValue.MaterializedKeyValue
import com.garletia.weave.model.values._
import com.garletia.weave.module.option._
import com.garletia.weave.module.reader.{Reader, SourceProvider}
import com.garletia.weave.module.xml.writer.{XmlCDataValue, XmlWriter}
import com.garletia.weave.parser.location.{Location, UnknownLocation}
import javax.xml.stream.{XMLStreamConstants, XMLStreamException}

import scala.collection.mutable
import scala.collection.mutable.ListBuffer

class XmlReader(val sourceProvider: SourceProvider, override val settings: XmlReaderSettings = new XmlReaderSettings) extends Reader {

  val factory = new WstxInputFactory()

  factory.configureForSpeed()
  // Runs during construction after the factory val is assigned, so the settings are read only
  // once. Placing this call above the factory line would make it see a null factory.
  configureReader()

  val _xmlSchemaNameSpace = "http://www.w3.org/2001/XMLSchema-instance"
  val _nilAttributeName = "nil"

  /**
   * Copies the external-entity switch and the entity expansion limit from the settings into the
   * Woodstox config, before any stream reader is created.
   */
  def configureReader(): Unit = {
    val config = factory.getConfig
    config.doSupportExternalEntities(settings.externalEntities);
    config.setMaxEntityCount(settings.maxEntityCount)
  }

  /**
    * Processes the content and returns the resulting value.
    * It might be a read from a stream so it's value mighy be cached
    *
    * @return materialized value
    */
  override def root(name: String): Value[_] = root

  override def close(): Unit = {}

  /**
   * The first access parses the source, then consumes and closes its stream; later reads reuse the
   * result, and root(name) ignores its name.
   */
  lazy val root: ObjectValue = parse()

  def parse(): ObjectValue = {
    val is = sourceProvider.asInputStream
    val stack: mutable.Stack[XmlNode] = mutable.Stack()
    // A sentinel node with a null key whose children collect the top-level element; for
    // <a><b>x</b></a> the result is {a: {b: "x"}}.
    stack.push(XmlNode())
    try {
      val reader = factory.createXMLStreamReader(is, sourceProvider.charset.toString)

      while (reader.hasNext) {
        val event = reader.next()
        event match {
          case XMLStreamConstants.START_ELEMENT =>
            val ns: Option[Namespace] = if (reader.getNamespaceURI.isEmpty) {
              None
            } else {
              Some(Namespace(reader.getPrefix, reader.getNamespaceURI))
            }
            // parseBoolean returns false for a missing attribute and true only for "true" in any
            // case, so xsi:nil="1" does not mark the element null.
            val isNullValue : Boolean = java.lang.Boolean.parseBoolean(reader.getAttributeValue(_xmlSchemaNameSpace, _nilAttributeName))
            val attr = readAttributes(reader)
            val key = MaterializedKeyValue(QualifiedName(reader.getLocalName, ns), attr, UnknownLocationCapable, None)
            stack.push(XmlNode(key, children = new ListBuffer(), isNull = isNullValue))
          case XMLStreamConstants.CHARACTERS =>
            // Text can arrive in several events, so it is appended. Whitespace between child
            // elements also lands in the parent's builder.
            stack.top.strContent.content.append(reader.getText)
          case XMLStreamConstants.CDATA =>
            stack.top.strContent.content.append(reader.getText)
            stack.top.strContent.isCData = true
          case XMLStreamConstants.END_ELEMENT =>
            val XmlNode(key, list, isNull, str) = stack.pop()
            // An element without child elements, or marked nil, becomes a plain value instead of an object.
            if (list.isEmpty || isNull) {
              val content = str.content.toString()
              val value = if (isNull) {
                NullValue
              } else {
                // With "blank", <a>  </a> becomes null, while "empty" keeps "  " and only turns
                // <a></a> into null. Any other setting keeps the string.
                settings.nullValueOn match {
                  case Some(option) if XmlReader.BLANK_OPTION == option && content.trim().isEmpty                  => NullValue
                  case Some(option) if XmlReader.EMPTY_OPTION == option && content.isEmpty                         => NullValue
                  case _                                                                                           => toStringValue(str.isCData, content)
                }
              }
              stack.top.children.append(KeyValuePairValue(KeyValuePair(key, value)))
            } else {
              // In mixed content, all text pieces are joined and kept only if not blank. They are
              // prepended under the text field name, so they come before the child elements
              // wherever they appeared.
              if (!str.content.toString().trim().isEmpty) {
                val stringValue: StringValue = toStringValue(str.isCData, str.content.toString())
                list.prepend(KeyValuePairValue(KeyValuePair(KeyValue(XmlWriter.TEXT_FIELD_NAME), stringValue)))
              }
              stack.top.children.append(KeyValuePairValue(KeyValuePair(key, new MaterializedObjectValue(list, UnknownLocationCapable, None))))
            }
          // Ignore other events
          case _ =>
        }
      }

    } catch {
      // The parser's exception becomes an XmlParsingException that carries the parser's location
      // when one is given.
      case e: XMLStreamException => {
        val location: Location = if (e.getLocation == null) {
          UnknownLocation
        } else {
          new XmlLocation(e.getLocation)
        }
        throw new XmlParsingException(e.getMessage, location)
      }
    } finally {
      // The stream is closed even when parsing fails.
      is.close()
    }
    // A document with no elements leaves the sentinel's children empty and gives an empty object.
    new MaterializedObjectValue(stack.top.children, UnknownLocationCapable, None)
  }

  /**
   * Returns None when the element has no attributes. An element whose only attribute is xsi:nil
   * gets Some with an empty list.
   */
  def readAttributes(reader: javax.xml.stream.XMLStreamReader): Option[MaterializedAttributesValue] = {
    if (reader.getAttributeCount > 0) {
      val attrs: ListBuffer[NameValuePairValue] = ListBuffer()
      for (attr <- 0 until reader.getAttributeCount) {
        val namespaceUri = reader.getAttributeNamespace(attr)
        val localName = reader.getAttributeLocalName(attr)
        val ns: Option[Namespace] = if (namespaceUri.isEmpty) {
          None
        } else {
          Some(Namespace(reader.getAttributePrefix(attr), reader.getAttributeNamespace(attr)))
        }
        // The xsi:nil attribute only marks the element as null and is not kept as an attribute
        if (_nilAttributeName != localName || _xmlSchemaNameSpace != namespaceUri) {
          val attributeQName = QualifiedName(localName, ns)
          // Prepending and then reversing afterwards keeps the attributes in document order.
          attrs.prepend(NameValuePairValue(NameValuePair(NameValue(attributeQName), StringValue(reader.getAttributeValue(attr)))))
        }
      }
      Some(AttributesValue(attrs.reverse))
    } else {
      None
    }
  }

  /**
   * One CDATA section anywhere in an element makes its whole text a CDATA value.
   */
  def toStringValue(isCData: Boolean, content: String): StringValue = {
    if (isCData) {
      new XmlCDataValue(content)
    } else {
      StringValue(content)
    }
  }
}

object XmlReader {

  val NULL_VALUE_ON = "nullValueOn"
  val EMPTY_OPTION = "empty"
  val NONE_OPTION = "none"
  val BLANK_OPTION = "blank"
  val OPTIMIZE_FOR = "optimizeFor"
  val SPEED_OPTION = "speed"
  val MEMORY_OPTION = "memory"
  val EXTERNAL_ENTITIES = "externalEntities"
  val INDEXED_READER = "indexedReader"
  val MAX_ENTITY_COUNT = "maxEntityCount"

  def apply(file: File, encoding: String = "UTF-8"): Reader = {
    new XmlDelegatingReader(SourceProvider(file, Charset.forName(encoding)))
  }

  def apply(file: InputStream, encoding: String): Reader = {
    new XmlDelegatingReader(SourceProvider(file, Charset.forName(encoding)))
  }

  def apply(content: String): Reader = {
    new XmlDelegatingReader(SourceProvider(content))
  }

  def apply(sourceProvider: SourceProvider): Reader = {
    new XmlDelegatingReader(sourceProvider)
  }
}

case class XmlNode(key: MaterializedKeyValue = null, children: ListBuffer[KeyValuePairValue] = new ListBuffer, isNull: Boolean = false, strContent: StringNode = StringNode())

/**
 * isCData is set by the first CDATA event and is never cleared for that element.
 */
case class StringNode(content: StringBuilder = new StringBuilder, var isCData: Boolean = false)

class XmlReaderSettings extends ConfigurableNullValueOn {
  var optimizeFor: String = _
  var externalEntities: Boolean = false
  var indexedReader : Boolean = true
  var maxEntityCount : Int = 1

  /**
   * Adds the reader's own options, with their defaults, to those of the null-value trait.
   */
  override def toModuleOptions: Map[String, ModuleOption] = {
    super.toModuleOptions ++ Map[String,ModuleOption](
      StringModuleOption(XmlReader.OPTIMIZE_FOR, XmlReader.SPEED_OPTION),
      BooleanModuleOption(XmlReader.EXTERNAL_ENTITIES, false,
        "Indicates if external entities should be processed or not. By default this is disabled to avoid" +
          " XXE attacks."),
      IntModuleOption(XmlReader.MAX_ENTITY_COUNT, 1, "The maximum number of entity expansions. " +
        "The limit is in place to avoid Billion Laughs attacks."),
      BooleanModuleOption(XmlReader.INDEXED_READER, true, "If the indexed xml reader should be used when the threshold is reached.")
    )
  }
}

trait ConfigurableNullValueOn extends Settings {
  var nullValueOn: Option[String] = None

  /**
   * Declares the nullValueOn option with "blank" as its default and empty, none and blank as its
   * allowed values.
   */
  override def toModuleOptions: Map[String, ModuleOption] = super.toModuleOptions +
    OptionalStringModuleOption(XmlReader.NULL_VALUE_ON, Some(XmlReader.BLANK_OPTION), "If a tag " +
      "with empty or blank text should be read as null.", Set(XmlReader.EMPTY_OPTION, XmlReader.NONE_OPTION, XmlReader.BLANK_OPTION))
}
