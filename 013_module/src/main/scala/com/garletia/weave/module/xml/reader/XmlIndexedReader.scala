/*
 * Indexes an XML source into a flat array of byte-offset tokens instead of building a tree. An
 * Aalto StAX reader walks the events, while a separate SourceReader rescans raw bytes to find
 * where element names, attribute names and attribute values start and end. parse collects the
 * tokens, a namespace table and location caches, then wraps them in a ParseResult behind an
 * XmlRoot. root is lazy, so parsing runs on first access. close shuts the input stream and, once
 * parse has succeeded, the caches and token array too.
 */
package com.garletia.weave.module.xml.reader

import java.io.{Closeable, File, InputStream}
import java.nio.charset.Charset

import org.codehaus.stax2.XMLStreamReader2
import com.fasterxml.aalto.stax.InputFactoryImpl
import com.garletia.weave.model.structure.Namespace
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.reader._
import com.garletia.weave.module.xml.reader.XmlIndexedReader._
import com.garletia.weave.parser.location.{Location, UnknownLocation}

import javax.xml.stream.XMLStreamConstants._
import javax.xml.stream.{XMLStreamException, XMLStreamReader}

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

class XmlIndexedReader(val sourceProvider: SourceProvider, override val settings: XmlReaderSettings = new XmlReaderSettings())	 extends Reader {

	/**
	 * Runs from parse just before the stream reader is created, so the externalEntities setting
	 * reaches that reader.
	 */
	def configureReader(): Unit = {
		val config = factory
		config.setProperty("javax.xml.stream.isSupportingExternalEntities", settings.externalEntities)
	}

	/**
	 * Seekable, so parse can rewind it and the raw SourceReader can move back and forth over the
	 * same bytes the StAX reader consumes.
	 */
	val inputStream: SeekableStream = SeekableStream(sourceProvider.asInputStream)
	val factory: InputFactoryImpl = new InputFactoryImpl()
	factory.configureForSpeed()

	/**
	 * Used twice: on an element, a true xsi:nil marks it null; on the attribute list, xsi:nil is
	 * dropped instead of becoming a token.
	 */
	val _xmlSchemaNameSpace = "http://www.w3.org/2001/XMLSchema-instance"
	val _nilAttributeName = "nil"

	/**
	 * parse runs on the first access; root(name) returns this same value whatever name is passed.
	 */
	lazy val root: XmlRoot = parse()
	/**
	 * Starts with just the stream; parse appends the location caches and tokens only on success,
	 * and close goes through them in insertion order.
	 */
	val resourcesToClose: mutable.Queue[Closeable] = mutable.Queue(inputStream)

  // Token order follows the document: each start element is followed at once by its attribute
  // name/value tokens, and text and CDATA tokens take the depth of their enclosing element.
  // END_ELEMENT emits nothing and only lowers depth.
  def parse(): XmlRoot = {
		try {
      val sourceProvider2 = SourceProvider(inputStream, sourceProvider.charset)
      val namespaces = new GrowableArraySet[Namespace]()
      val tokens = new TokenArray[IndexedXmlReaderToken](new XmlTokenFactory)
      // Starting at -1 gives the root depth 0; maxDepth sizes the location caches.
      var depth = -1
      var maxDepth = -1
      inputStream.resetStream()
      val sourceCharset = sourceProvider2.charset.toString
      configureReader()
      // The cast exposes getLocationInfo, which supplies the byte offsets every token is built
      // from.
      val reader: XMLStreamReader2 = factory.createXMLStreamReader(inputStream, sourceCharset).asInstanceOf[XMLStreamReader2]
      val sourceReader = SourceReader(sourceProvider2)
      while (reader.hasNext) {
        val event = reader.next
        event match {
          case START_ELEMENT =>
            depth += 1
            maxDepth = Math.max(depth, maxDepth)
            val startingByteOffset: Long = reader.getLocationInfo.getStartingByteOffset
            // For the root only, the reported offset is scanned forward to the first '<', so
            // elementOffset always points at the opening bracket.
            val elementOffset = if(depth == 0){
              findRootStartPosition(sourceReader, startingByteOffset)
            } else {
              startingByteOffset
            }
            // If it has attributes then check if it have the xsi:nil, in such case return null value.
            //TODO: check if it can be impl in a better way.
            val isNullValue = java.lang.Boolean.parseBoolean(reader.getAttributeValue(_xmlSchemaNameSpace, _nilAttributeName))
            val namespaceURI = reader.getNamespaceURI
            val localName = reader.getLocalName
            val elementType = if(isNullValue) XmlTokenType.StartElementWithNull else XmlTokenType.StartElement
            // Only the local name's bytes in the source charset are counted; any prefix is skipped
            // through the offset instead.
            val qnameLength = getByteLength(localName)
            var startAttributeLocation: Long = -1
            val elementToken = if(namespaceURI.isEmpty) {
              // No namespace, so the name starts right after '<'. For "<item" at byte 10, the name
              // sits at 11, is 4 bytes long and attributes are scanned from 15.
              val localNameOffset = elementOffset + 1
              startAttributeLocation = localNameOffset + qnameLength
              XmlTokenWithNS(localName, localNameOffset, qnameLength, elementType, depth)
            } else {
              val prefix = reader.getPrefix
              val namespace = new Namespace(prefix, namespaceURI)
              val nsIndex: Int = namespaces.add(namespace)
              // Skips the '<', the prefix and the colon. For "<ns:item" at byte 10 this gives 10 +
              // 2 + 2 = 14. A default namespace has an empty prefix, so only '<' is skipped.
              val localNameOffset = elementOffset +
                getByteLength(prefix) +
                (if (prefix.nonEmpty) OPEN_COLON_LENGTH else OPEN_LENGTH)
              startAttributeLocation = localNameOffset + qnameLength
              XmlTokenWithNS(localName, localNameOffset, qnameLength, elementType, depth, nsIndex)
            }
            tokens += elementToken
            // Attributes are read from raw bytes starting just past the element name.
            val attrTokens = readAttributes(reader, sourceReader, startAttributeLocation, depth, namespaces)
            tokens ++= attrTokens
          case END_ELEMENT =>
            depth -= 1
          // The token spans the raw, still escaped bytes; unescaping happens later when the value
          // is built.
          case CHARACTERS =>
            val offset = reader.getLocationInfo.getStartingByteOffset
            val length = reader.getLocationInfo.getEndingByteOffset - offset
            val token = XmlToken(offset, length, XmlTokenType.Text, depth)
            tokens += token
          case CDATA =>
            // Strips the 9-byte opener and the 3-byte closer. For "<![CDATA[ab]]>" spanning 100 to
            // 114, the offset is 109 and the length (114 - 109) - 3 = 2.
            val offset = reader.getLocationInfo.getStartingByteOffset + CDATA_OPEN_LENGTH
            val length = (reader.getLocationInfo.getEndingByteOffset - offset) - CDATA_CLOSE_LENGTH
            val token = XmlToken(offset, length, XmlTokenType.Cdata, depth)
            tokens += token
          case _ =>
        }
      }
      val locationCaches: LocationCaches = LocationCaches(maxDepth, tokens)
      val pr = ParseResult(tokens, locationCaches, sourceReader, namespaces, settings)
      val retriever = new TokenValueRetriever(pr)
      val xmlRoot = new XmlRoot(pr, retriever)
			resourcesToClose += locationCaches
			resourcesToClose += tokens
			xmlRoot
    } catch {
      // Only XMLStreamException is turned into XmlParsingException, carrying the stream's location
      // or UnknownLocation when it has none. Any other exception passes through unchanged.
      case xmlException:XMLStreamException =>
        val location: Location = if (xmlException.getLocation == null) UnknownLocation else new XmlLocation(xmlException.getLocation)
        throw new XmlParsingException(xmlException.getMessage, location)
    }
	}

	/**
	 * Measures byte length in the source charset, so multi-byte names keep offsets aligned with
	 * the raw bytes.
	 */
	def getByteLength(localName: String): Int = localName.getBytes(sourceProvider.charset).length

	/**
	 * position is recorded before each read, so the result is the offset of the '<' itself. The
	 * reader is put back where it was afterwards.
	 */
	def findRootStartPosition(sourceReader: SourceReader, from: Long): Long = {
		val originalPosition = sourceReader.position
		sourceReader.seek(from)
		var position: Long = sourceReader.position
		while (sourceReader.read() != '<') {
			position = sourceReader.position
		}
		sourceReader.seek(originalPosition)
		position
	}

	/**
	 * Loops until the number of real attributes seen equals what StAX reports for the element.
	 * Namespace declarations are consumed without being counted, and xsi:nil is counted but gives
	 * no token. Every branch consumes a value, which keeps the raw scan in step for the next key.
	 */
	def readAttributes(reader: XMLStreamReader, sourceReader: SourceReader, startAttributeLocation: Long, depth: Int, namespaces: GrowableArraySet[Namespace]): Array[IndexedXmlReaderToken] = {
    val originalPosition = sourceReader.position
    sourceReader.seek(startAttributeLocation)
    val attrTokens = ArrayBuffer[IndexedXmlReaderToken]()
    var attributeCount: Int = 0
    while (reader.getAttributeCount != attributeCount) {
      nextAttributeKey(sourceReader) match {
        case (Some(prefix), localName, startLocation, endLocation) =>
          if(prefix.equals("xmlns")){
            // It's a namespace declaration, consume and ignore it
            nextAttributeValue(sourceReader)
          } else {
            attributeCount+=1
            // The prefix is resolved through the StAX reader's namespace context at the current
            // element, so declarations on this element apply.
            val namespaceURI = reader.getNamespaceContext.getNamespaceURI(prefix)
            val namespace = new Namespace(prefix, namespaceURI)
            val nsIndex = namespaces.add(namespace)
            if (!(_nilAttributeName == localName && _xmlSchemaNameSpace == namespaceURI)) {
              val attrNameLength = endLocation - startLocation
              attrTokens += XmlTokenWithNS(localName, startLocation, attrNameLength, XmlTokenType.AttributeName, depth, nsIndex)
              val (valStartLocation, valEndLocation) = nextAttributeValue(sourceReader)
              val attrValueLength = valEndLocation - valStartLocation
              attrTokens += XmlToken(valStartLocation, attrValueLength, XmlTokenType.AttributeValue, depth)
            } else {
              nextAttributeValue(sourceReader)
            }
          }
        case (None, "xmlns", _, _) =>
          // It's a default namespace declaration, consume and ignore it
          nextAttributeValue(sourceReader)
        // An unprefixed attribute gets no namespace index.
        case (None, localName, startLocation, endLocation) =>
          val attrNameLength = endLocation - startLocation
          attrTokens += XmlTokenWithNS(localName, startLocation, attrNameLength, XmlTokenType.AttributeName, depth)
          val (valStartLocation, valEndLocation) = nextAttributeValue(sourceReader)
          val attrValueLength = valEndLocation - valStartLocation
          attrTokens += XmlToken(valStartLocation, attrValueLength, XmlTokenType.AttributeValue, depth)
          attributeCount += 1
      }
    }
    sourceReader.seek(originalPosition)
    attrTokens.toArray
  }

	/**
	 * Quote and whitespace checks are ASCII, and any other character before the opening quote
	 * (such as '=') is skipped. The start is just past the opening quote and the end is at the
	 * matching close, so quotes are excluded. In a='x' with the quote at 20, the result is (21,
	 * 22), a length of 1.
	 */
	def nextAttributeValue(sourceReader: SourceReader): (Long, Long) = {
    var done: Boolean = false
    var startLocation: Long = -1
    var endLocation: Long = -1
    // The value ends at the same quote character that opened it
    var quote: Char = '"'
    while (!done) {
      val position = sourceReader.position
      val read: Char = sourceReader.readAscii
      // Before a value opens, either quote kind may start it; once it is open, only the same quote
      // ends it, so the other kind may appear inside.
      if ((!read.isWhitespace || startLocation != -1) && (read == quote || (startLocation == -1 && read == '\''))) {
          if (startLocation == -1) {
            quote = read
            startLocation = sourceReader.position
          } else {
            endLocation = position
            done = true
        }
      }
    }
    (startLocation, endLocation)
  }

	/**
	 * Leading whitespace is skipped. The name ends at whitespace or '=', and '=' is consumed only
	 * in the second case. A ':' moves the text so far into the prefix and restarts the name, so
	 * startLocation ends up at the local part. For "xsi:nil=" the result is prefix xsi, name nil,
	 * and a span covering only "nil".
	 */
	def nextAttributeKey(sourceReader: SourceReader): (Option[String], String, Long, Long) = {
    var done: Boolean = false
    val attributeName: mutable.StringBuilder = new StringBuilder
    var startLocation: Long = -1
    var endLocation: Long = -1
    var prefix: Option[String] = None
    while (!done) {
      val position = sourceReader.position
      sourceReader.read match {
        case char if char.isWhitespace =>
          if (attributeName.nonEmpty) {
            endLocation = position
            done = true
          }
        case '=' =>
          endLocation = position
          done = true
        case ':' =>
          prefix = Some(attributeName.toString())
          attributeName.clear()
        case char =>
          if (attributeName.isEmpty) {
            startLocation = position
          }
          attributeName.append(char)
      }
    }
    (prefix, attributeName.toString(), startLocation, endLocation)
  }

  override def root(name: String): Value[_] = root

	/**
	 * Closes in queue order. Before parse has run, only the input stream is in the queue.
	 */
	override def close(): Unit = {
		resourcesToClose.foreach(_.close())
	}

}

object XmlIndexedReader {

  // Reader properties
  val NULL_VALUE_ON = "nullValueOn"

  val EMPTY_OPTION = "empty"
  val BLANK_OPTION = "blank"

  /**
   * These character counts are added to byte offsets to step over CDATA markers and the '<' or
   * '<:' before element names.
   */
  val CDATA_OPEN_LENGTH: Int = "<![CDATA[".length
  val CDATA_CLOSE_LENGTH: Int = "]]>".length
  val OPEN_COLON_LENGTH: Int = "<:".length
  val OPEN_LENGTH: Int = "<".length

  /**
   * The source is read as UTF-8 unless another encoding is named.
   */
  def apply(file: File, encoding: String = "UTF-8"): XmlIndexedReader = {
    val sourceProvider = SourceProvider(file, Charset.forName(encoding))
    new XmlIndexedReader(sourceProvider)
  }

  def apply(inputStream: InputStream, encoding: String): XmlIndexedReader = {
    val sourceProvider = SourceProvider(inputStream, Charset.forName(encoding))
    new XmlIndexedReader(sourceProvider)
  }

  def apply(content: String): XmlIndexedReader = {
    val sourceProvider = SourceProvider(content)
    new XmlIndexedReader(sourceProvider)
  }

  def apply(sourceProvider: SourceProvider): XmlIndexedReader = {
    new XmlIndexedReader(sourceProvider)
  }
}
