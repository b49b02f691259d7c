/*
 * Decodes XML reader tokens stored as two longs: the first holds the offset, and the second packs
 * type, depth, namespace index, a 12-bit name hash and a length, each read back by masking and
 * shifting with constants from XmlTokenHelper. The trait reads from its own toLongs, while the
 * companion works on raw arrays so callers can inspect fields without building a token.
 */
package com.garletia.weave.reader.xml

import com.garletia.weave.reader.IndexedReaderToken
import com.garletia.weave.reader.xml.XmlTokenHelper.{NO_NAMESPACE, _}

trait IndexedXmlReaderToken extends IndexedReaderToken {

  def getTokenType: Int = {
    IndexedXmlReaderToken.getTokenType(this.toLongs)
  }

  def getNamespaceIndex : Option[Int] = {
    IndexedXmlReaderToken.getNsIndex(this.toLongs)
  }

  /**
   * Left to implementers because the second long has more than one length mask; XmlTokenWithNS
   * uses the qualified-name length.
   */
  def getLength : Long

  def getOffset : Long = {
    IndexedXmlReaderToken.getOffset(this.toLongs)
  }

  def get12BitHashCode : Int = {
    IndexedXmlReaderToken.get12BitHashCode(this.toLongs)
  }

  def getDepth : Int = {
    IndexedXmlReaderToken.getDepth(this.toLongs)
  }

  def isAttributeName: Boolean = getTokenType == XmlTokenType.AttributeName.id

  def isCdata: Boolean = getTokenType == XmlTokenType.Cdata.id

  def isStartElementWithNull: Boolean = getTokenType == XmlTokenType.StartElementWithNull.id

  def isStartElement: Boolean = getTokenType == XmlTokenType.StartElement.id
}

object IndexedXmlReaderToken {

  val typesWithNs : Seq[Int] = Seq(XmlTokenType.AttributeName.id, XmlTokenType.StartElement.id, XmlTokenType.StartElementWithNull.id)

  def hasNamespace(tokenTypeId : Int) : Boolean = {
    typesWithNs.contains(tokenTypeId)
  }

  def getTokenType(longs: Array[Long]): Int = {
    // Masking before the unsigned shift keeps the result non-negative even when the field reaches
    // the sign bit.
    val token : Long = longs(1)
    ((token & MASK_TOKEN_TYPE) >>> TOKEN_TYPE_RIGHT_BITS).toInt
  }

  def get12BitHashCode(longs: Array[Long]): Int = {
    ((longs(1) & MASK_HASH) >>> HASH_RIGHT_BITS).toInt
  }

  def getOffset(longs: Array[Long]) : Long = {
    longs(0)
  }

  def getLength(longs: Array[Long]) : Long = {
    longs(1) & MASK_FULL_LEN
  }

  def getDepth(longs: Array[Long]) : Int = {
    ((longs(1) & MASK_DEPTH) >>> DEPTH_RIGHT_BITS).toInt
  }

  def getNsIndex(longs: Array[Long]) : Option[Int] = {
    val nsIndex = ((longs(1) & MASK_NS_INDEX) >>> NS_INDEX_RIGHT_BITS).toInt
    // Field values at or above NO_NAMESPACE, including NO_NAMESPACE itself, mean the token has no
    // namespace.
    if (nsIndex < NO_NAMESPACE) Some(nsIndex) else None
  }

  def getQnameLength(longs: Array[Long]) : Long = {
    longs(1) & MASK_QNAME_LEN
  }

  def isStartElement(longs: Array[Long]) : Boolean = {
    getTokenType(longs) == XmlTokenType.StartElement.id
  }

  def isStartElementWithNull(longs: Array[Long]): Boolean = {
    getTokenType(longs) == XmlTokenType.StartElementWithNull.id
  }

  def isAttributeName(longs: Array[Long]): Boolean = {
    getTokenType(longs) == XmlTokenType.AttributeName.id
  }

  def isCdata(longs: Array[Long]): Boolean = {
    getTokenType(longs) == XmlTokenType.Cdata.id
  }
}
