/*
 * Pulls an element's text and attributes out of the parse result's flat token list. getTokens does
 * the scan: it walks forward from the element's index over tokens at the same depth, keeps the
 * wanted types in order, and stops at a stopper type. readText and readAttributes pick those types
 * from the companion's arrays. read and readWithNS then decode each kept token's bytes through
 * pr.reader, and readWithNS also resolves the namespace index against pr.namespaces.
 */
package com.garletia.weave.module.xml.reader

import com.garletia.weave.model.structure.{NameValuePair, QualifiedName}
import com.garletia.weave.model.values.{AttributesValue, MaterializedAttributesValue, NameValue, NameValuePairValue, StringValue}
import com.garletia.weave.module.xml.reader.XmlTokenType.{AttributeName, AttributeValue, Cdata, StartElement, Text}

import scala.annotation.tailrec
import scala.collection.immutable.Queue

class TokenValueRetriever(pr: ParseResult) {

  import DwArrayUtils._
  import TokenValueRetriever._

  /**
   * Decodes exactly the span given by the token's offset and length.
   */
  def read(token: IndexedXmlReaderToken): String = {
    val (offset, length) = (token.getOffset, token.getLength)
    pr.reader.readEncodedString(offset, length)
  }

  /**
   * The whole decoded name becomes the local name in both branches; only the namespace differs.
   */
  def readWithNS(token: IndexedXmlReaderToken): QualifiedName = {
    val (offset, qnameLength, maybeIndex) = (token.getOffset, token.getLength, token.getNamespaceIndex)
    val name = pr.reader.readEncodedString(offset, qnameLength)
    val (maybeNamespace, localName) = maybeIndex match {
      case Some(nsIndex) =>
        (Some(pr.namespaces(nsIndex)), name)
      case None =>
        // If the token do not have a NS means that the name do not have a prefix since
        // default namespaces are not returned as part the name
        (None, name)
    }
    new QualifiedName(localName, maybeNamespace)
  }

  /**
   * Collects in token order. For example, if index 5 is a StartElement at depth 2 and indexes 6, 7
   * and 8 are AttributeName, AttributeValue and Text at depth 2, an attribute scan returns 6 and 7
   * and stops at 8.
   */
  def getTokens(elementIndex: Int, stoppers: Array[Int], toCollect: Array[Int]): Queue[IndexedXmlReaderToken] = {
    val depth = pr.tokens(elementIndex).getDepth

    @tailrec
    def getTokensRec(index: Int, acc: Queue[IndexedXmlReaderToken]): Queue[IndexedXmlReaderToken] = {
      // Running off the end of the token list ends the scan with whatever was gathered.
      if (index >= pr.tokens.size) {
        acc
      } else {
        val token: IndexedXmlReaderToken = pr.tokens(index)
        // A depth change also ends the scan, so tokens from nested or following elements are never
        // picked up.
        if (token.getDepth != depth || contains(stoppers, token.getTokenType)) {
          acc
        } else if (contains(toCollect, token.getTokenType)) {
          getTokensRec(index + 1, acc :+ token)
        } else {
          getTokensRec(index + 1, acc)
        }
      }
    }

    getTokensRec(elementIndex + 1, Queue())
  }

  /**
   * Text and CDATA pieces are joined in order, and the flag is true if any piece was CDATA.
   */
  def readText(tokenIndex: Int): (String, Boolean) = {
    val textTokens: Queue[IndexedXmlReaderToken] = getTokens(tokenIndex, textStopOn, textToCollect)
    val isCdata = textTokens.exists(_.isCdata)
    val builder = new StringBuilder()
    textTokens.foreach { token =>
      builder.append(read(token))
    }
    (builder.toString(), isCdata)
  }

  def readAttributes(tokenIndex: Int): Option[MaterializedAttributesValue] = {
    val attrTokens = getTokens(tokenIndex, attrsStopOn, attrsToCollect)
    // Partition keeps the original order, so the i-th name is paired with the i-th value; zip
    // drops any name or value left without a partner.
    val (attrNames, attrValues) = attrTokens.partition(_.isAttributeName)
    val attrPairs: Queue[(IndexedXmlReaderToken, IndexedXmlReaderToken)] = attrNames.zip(attrValues)
    val nameValuePairValues = attrPairs.map { a =>
      val nameToken: IndexedXmlReaderToken = a._1
      val valueToken: IndexedXmlReaderToken = a._2
      val qname = readWithNS(nameToken)
      val valueStr = read(valueToken)
      val keyValuePair = NameValuePairValue(new NameValuePair(NameValue(qname), StringValue(valueStr)))
      keyValuePair
    }
    // An element with no attribute tokens yields None rather than an empty value.
    if (nameValuePairValues.isEmpty) {
      None
    } else {
      Some(AttributesValue(nameValuePairValues))
    }
  }
}

object TokenValueRetriever {
  // Attributes
  val attrsStopOn = Array(StartElement.id, Text.id, Cdata.id)
  val attrsToCollect = Array(AttributeName.id, AttributeValue.id)
  // Text
  val textStopOn = Array(StartElement.id)
  val textToCollect = Array(Text.id, Cdata.id)
}
