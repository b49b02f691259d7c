package com.garletia.weave.module.xml.writer

import java.io.{BufferedOutputStream, OutputStream}
import javax.xml.stream._

import com.ctc.wstx.stax.WstxOutputFactory
import com.garletia.weave.model.structure.{ArraySeq, KeyValuePair, NameSeq, _}
import com.garletia.weave.model.types._
import com.garletia.weave.model.values._
import com.garletia.weave.model.values.helper.AttributeHelper
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.module.option.{BooleanModuleOption, ModuleOption, Settings}
import com.garletia.weave.module.writer._
import com.garletia.weave.parser.location.LocationCapable
import com.sun.xml.txw2.output.IndentingXMLStreamWriter

object XmlWriter {

  val SKIP_NULL_ON_ELEMENTS = "elements"
  val SKIP_NULL_ON_ATTRIBUTES = "attributes"
  val SKIP_NULL_ON_EVERYWHERE = "everywhere"

  val TEXT_FIELD_NAME = "__text"
  val TEXT_FUNCTION_NAME = "text()"

  def apply(os: OutputStream): Writer = new XmlWriter(os)
}

class XmlWriter(os: OutputStream) extends Writer {


  override val settings: XmlWriterSettings = new XmlWriterSettings

  val factory = new WstxOutputFactory()

  // With namespace repairing on, the StAX writer declares the prefixes and URIs passed to
  // writeStartElement and writeAttribute itself, so elements never need explicit xmlns attributes.
  factory.setProperty("javax.xml.stream.isRepairingNamespaces", true);

  /**
   * Lazy, so bufferSize, encoding and indent are read at first write rather than at construction,
   * after the settings have been configured.
   */
  lazy val writer = {
    var xmlWriter: XMLStreamWriter = factory.createXMLStreamWriter(new BufferedOutputStream(os, settings.bufferSize), settings.encoding)
    if(settings.indent) {
      xmlWriter = new IndentingXMLStreamWriter(xmlWriter)
    }
    xmlWriter
  }
  var root = true

  override def close(): Unit = writer.close

  /**
   * Returns the target stream itself, not the written text.
   */
  override def result: Any = os

  override def startDocument(location: LocationCapable): Unit = {
    if(settings.writeDeclaration) {
      writer.writeStartDocument(settings.encoding, "1.0")
    }
  }

  override def endDocument(location: LocationCapable): Unit = {
    writer.writeEndDocument()
    // Output goes through a BufferedOutputStream, so without this flush the tail of the document
    // can stay in the buffer.
    writer.flush()
  }

  override def defineNamespace(location: LocationCapable, prefix: String, uri: String): Unit = writer.setPrefix(prefix, uri)

  override def writeValue(v: Value[_])(implicit ctx: EvaluationContext) = {
    val tpe = v.valueType
    tpe match {
      case c if c != null && c.isInstanceOf(XmlTypes.cdataType) => writer.writeCData(StringType.coerce(v).evaluate)
      case c if c != null && c.isInstanceOf(StringType) => writer.writeCharacters(v.evaluate.asInstanceOf[String])
      // A null value becomes xsi:nil="true" on the element writeKey just opened. It is valid only
      // before any content has been written for that element.
      case c if c != null && c.isInstanceOf(NullType) => {
        writer.writeAttribute("xsi", "http://www.w3.org/2001/XMLSchema-instance", "nil", "true")
      }
      case c if c != null && c.isInstanceOf(StringType) => writer.writeCharacters(v.evaluate.asInstanceOf[String])
      case c if c != null && c.isInstanceOf(RangeType) => writeValue(ArrayType.coerce(v))
      case c if c != null && c.isInstanceOf(LocalDateTimeType) => writeValue(StringType.coerce(v))
      case c if c != null && c.isInstanceOf(DateTimeType) => writeValue(StringType.coerce(v))
      case c if c != null && c.isInstanceOf(LocalDateType) => writeValue(StringType.coerce(v))
      case c if c != null && c.isInstanceOf(TimeType) => writeValue(StringType.coerce(v))
      case c if c != null && c.isInstanceOf(LocalTimeType) => writeValue(StringType.coerce(v))
      case c if c != null && c.isInstanceOf(ObjectType) => writeObject(v)
      case _ =>
        // The value's own schema is passed to the coercion, so schema properties such as a format
        // affect the text.
        val stringValue = StringType.coerce(v, v.schema)
        writer.writeCharacters(stringValue.evaluate)
    }
  }

  /**
   * Only strings, arrays, objects and attributes can count as empty. Any other type never does, so
   * it is never inline-closed.
   */
  def isEmpty(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    value.valueType match {
      case t if t.isInstanceOf(StringType) => value.evaluate.asInstanceOf[String].isEmpty
      case t if t.isInstanceOf(ArrayType) => value.evaluate.asInstanceOf[ArraySeq].isEmpty
      case t if t.isInstanceOf(ObjectType) => value.evaluate.asInstanceOf[ObjectSeq].isEmpty
      case t if t.isInstanceOf(AttributesType) => value.evaluate.asInstanceOf[NameSeq].isEmpty
      case _ => false
    }
  }

  def writeArray(arrayValue: Value[_])(implicit ctx: EvaluationContext) = {
    arrayValue.evaluate.asInstanceOf[ArraySeq].toIterator.foreach(writeValue)
  }

  def writeObject(objectValue: Value[_])(implicit ctx: EvaluationContext) = {
    val objectSeq: ObjectSeq = objectValue.evaluate.asInstanceOf[ObjectSeq]

    val filteredObjectSeq = settings.skipNullOn match {
      // Null-valued entries are dropped only for the "elements" and "everywhere" modes. With the
      // "attributes" mode they are still written as xsi:nil elements.
      case Some(XmlWriter.SKIP_NULL_ON_ELEMENTS | XmlWriter.SKIP_NULL_ON_EVERYWHERE) => objectSeq.toIterator.map(_.evaluate).filterNot{
        keyValuePairValue =>
          keyValuePairValue._2.valueType.isInstanceOf(NullType)
      }
      case _ => objectSeq.toIterator.map(_.evaluate)
    }

    filteredObjectSeq.foreach {
      keyValuePair: KeyValuePair => {
        settings.inlineCloseOn match {
          // When inline close is set to the empty option, an empty value yields <a/> instead of
          // <a></a>.
          case Some(ConfigurableInlineCloseTagWriter.`emptyOption`) if(isEmpty(keyValuePair._2)) => writeEmptyElement(keyValuePair._1)
          case _ => writeKeyValuePair(keyValuePair)
        }
      }
    }
  }

  def writeEmptyElement(keyValue: Value[QualifiedName])(implicit ctx: EvaluationContext) = {
    val key: QualifiedName = keyValue.evaluate
    key.namespace match {
      case Some(ns) => writer.writeEmptyElement(ns.prefix, key.name, ns.uri)
      case _ => writer.writeEmptyElement(key.name)
    }
    // StAX accepts attributes right after writeEmptyElement, until the next event.
    writeAttribute(keyValue);
  }

  def writeKeyValuePair(keyValuePair: KeyValuePair)(implicit ctx: EvaluationContext) = {
    val keyValue = keyValuePair._1
    val value = keyValuePair._2
    value.valueType match {
      case t if t.isInstanceOf(ArrayType) => {
        val arraySeq = value.evaluate.asInstanceOf[ArraySeq].toIterator
        // an empty array is written as a single empty element
        if (arraySeq.hasNext) {
          // The same key is written once per array element. For example, key a with [1, 2] gives
          // <a>1</a><a>2</a>, so the key is materialized once before the loop.
          val materializedKey = keyValue.materialize;
          arraySeq.foreach{
            case arrayElement => doWriteKeyValuePair(materializedKey, arrayElement)
          }
        } else {
          writeEmptyElement(keyValue)
        }
      }
      case _ => doWriteKeyValuePair(keyValuePair._1, keyValuePair._2)
    }
  }

  def doWriteKeyValuePair(keyValue: Value[QualifiedName], value: Value[_])(implicit ctx: EvaluationContext) = {
    // writeEndElement closes only when writeKey opened an element, which keeps start and end tags
    // balanced for text keys.
    val elementStarted = writeKey(keyValue)
    writeValue(value)
    writeEndElement(elementStarted)
  }

  def writeEndElement(elementStarted: Boolean) = {
    if(elementStarted) {
      writer.writeEndElement()
    }
  }

  def writeKey(keyValue: Value[QualifiedName])(implicit ctx: EvaluationContext) = {
    val key: QualifiedName = keyValue.evaluate
    // text keys write their value without a wrapping element
    val elementStarted = key.namespace match {
      case Some(ns) => {
        writer.writeStartElement(ns.prefix, key.name, ns.uri)
        true
      }
      // Only an un-namespaced "__text" or "text()" key, compared case-insensitively, counts as a
      // text key. A namespaced key always opens an element.
      case _ if !key.name.equalsIgnoreCase(XmlWriter.TEXT_FUNCTION_NAME) && !key.name.equalsIgnoreCase(XmlWriter.TEXT_FIELD_NAME) => {
        writer.writeStartElement(key.name)
        true
      }
      case _ => false
    }
    writeAttribute(keyValue)
    elementStarted
  }

  def writeAttribute(key: Value[QualifiedName])(implicit ctx: EvaluationContext) = {
    AttributeHelper.attributes(key) match {
      case Some(attrs) =>
        val filteredAttrs = settings.skipNullOn match {
          case Some(XmlWriter.SKIP_NULL_ON_ATTRIBUTES | XmlWriter.SKIP_NULL_ON_EVERYWHERE) => attrs.evaluate.asInstanceOf[NameSeq].toIterator.map(_.evaluate).filterNot{
            attribute => attribute._2.valueType.isInstanceOf(NullType)
          }
          case _ => attrs.evaluate.asInstanceOf[NameSeq].toIterator.map(_.evaluate)
        }

        filteredAttrs.foreach {
          case NameValuePair(name, value) => {
            val nameValue: QualifiedName = name.evaluate
            val attributeValue: String = value.valueType match {
              // When nulls are not skipped on attributes, a null attribute is written as the
              // literal string "null".
              case t if t.isInstanceOf(NullType) =>"null"
              case _ => StringType.coerce(value).evaluate
            }
            nameValue.namespace match {
              case Some(ns) => writer.writeAttribute(ns.prefix,ns.uri, nameValue.name, attributeValue)
              case _ => writer.writeAttribute(nameValue.name, attributeValue)
            }
          }
        }
      case _ =>
    }
  }

  override def flush(): Unit = writer.flush()

}

class XmlWriterSettings extends Settings with ConfigurableEncoding with IndentableWriter with ConfigurableSkipNullWriter with ConfigurableBufferSize with ConfigurableInlineCloseTagWriter {

  var writeDeclaration: Boolean = true

  override def toModuleOptions: Map[String, ModuleOption] = {
    super.toModuleOptions + ModuleOption.toTuple(new BooleanModuleOption("writeDeclaration", true))
  }

  override def possibleToSkipNullsOn: List[String] = XmlWriter.SKIP_NULL_ON_ELEMENTS :: XmlWriter.SKIP_NULL_ON_ATTRIBUTES :: XmlWriter.SKIP_NULL_ON_EVERYWHERE :: Nil
}
