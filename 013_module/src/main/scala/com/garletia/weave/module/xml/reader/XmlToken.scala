/*
 * Packs each XML reader token into two longs and unpacks it again: the first long is the byte
 * offset, the second holds the token type in its top 4 bits, the depth in the next 8, and a 52-bit
 * payload. XmlToken stores the whole text length in that payload, while XmlTokenWithNS splits it
 * into a 12-bit local-name hash, an 8-bit namespace index and a 32-bit qname length. The
 * IndexedXmlReaderToken object's getters decode either layout from the raw array, using masks and
 * shifts built in XmlTokenHelper. TokenHelpers separately reads a cache entry long as two 32-bit
 * indexes.
 */
package com.garletia.weave.module.xml.reader

import com.garletia.weave.module.IndexedReaderToken
import com.garletia.weave.module.xml.reader.IndexedXmlReaderToken.{get12BitHashCode, getOffset, getQnameLength, getTokenType}
import com.garletia.weave.module.xml.reader.TokenHelpers.LocationCacheEntryWrapper
import com.garletia.weave.module.xml.reader.XmlTokenHelper._
import com.garletia.weave.module.xml.reader.XmlTokenType.XmlTokenType

/**
 * The ids must fit the 4-bit type field, so at most 15 distinct non-zero types can be encoded.
 */
object XmlTokenType extends Enumeration {
  type XmlTokenType = Value
  val StartElement: Value = Value(1, "START_ELEMENT")
  val Text: Value = Value(2, "TEXT")
  val Cdata: Value = Value(3, "CDATA")
  val AttributeName: Value = Value(4, "ATTRIBUTE_NAME")
  val AttributeValue: Value = Value(5, "ATTRIBUTE_VALUE")
  val Namespace: Value = Value(6, "NAMESPACE")
  val StartElementWithNull: Value = Value(7, "START_ELEMENT_NULL")
}

/**
 * |64                                                     offset                                             0|
 *
 * |4        |8      |12                   hashcode                      |8           nsIdx         |32          |
 * |tokenType|depth  |hashcode of the local name |  index in ns table    |     length of qname (up to 4Gi)       |
 *
 */
sealed trait IndexedXmlReaderToken extends IndexedReaderToken {
  def getTokenType: Int = IndexedXmlReaderToken.getTokenType(toLongs)

  /**
   * None when the stored index equals NO_NAMESPACE (255), the sentinel written when a token has no
   * namespace.
   */
  def getNamespaceIndex: Option[Int] = IndexedXmlReaderToken.getNsIndex(toLongs)

  /**
   * Plain tokens report the full 52-bit payload, while namespace tokens report only the low 32-bit
   * qname length.
   */
  def getLength: Long

  def getOffset: Long = IndexedXmlReaderToken.getOffset(toLongs)

  def get12BitHashCode: Int = IndexedXmlReaderToken.get12BitHashCode(toLongs)

  def getDepth: Int = IndexedXmlReaderToken.getDepth(toLongs)

  def isAttributeName: Boolean = getTokenType == XmlTokenType.AttributeName.id

  def isCdata: Boolean = getTokenType == XmlTokenType.Cdata.id

  def isStartElementWithNull: Boolean = getTokenType == XmlTokenType.StartElementWithNull.id

  def isStartElement: Boolean = getTokenType == XmlTokenType.StartElement.id

}

object IndexedXmlReaderToken {

  def hasNamespace(tokenTypeId: Int): Boolean = {
    typesWithNs.contains(tokenTypeId)
  }

  /**
   * Lists the token types whose payload uses the hash, namespace and qname layout rather than a
   * plain length.
   */
  val typesWithNs = Seq(XmlTokenType.AttributeName.id, XmlTokenType.StartElement.id, XmlTokenType.StartElementWithNull.id)

  /**
   * Example: a StartElement (id 1) packed at depth 3 has 1 in bits 60-63, and shifting right by 60
   * returns 1.
   */
  def getTokenType(longs: Array[Long]): Int = {
    val token = longs(1)
    //First 4 left bits
    ((token & MASK_TOKEN_TYPE) >>> TOKEN_TYPE_RIGHT_BITS).asInstanceOf[Int]
  }

  def get12BitHashCode(longs: Array[Long]): Int = {
    ((longs(1) & MASK_HASH) >>> HASH_RIGHT_BITS).asInstanceOf[Int]
  }

  def getOffset(longs: Array[Long]): Long = {
    longs(0)
  }

  /**
   * Reads all 52 payload bits, so it gives the right value only for tokens packed by XmlToken.
   */
  def getLength(longs: Array[Long]): Long = {
    longs(1) & MASK_FULL_LEN
  }

  def getDepth(longs: Array[Long]): Int = {
    ((longs(1) & MASK_DEPTH) >>> DEPTH_RIGHT_BITS).asInstanceOf[Int]
  }

  def getNsIndex(longs: Array[Long]): Option[Int] = {
    val nsIndex = ((longs(1) & MASK_NS_INDEX) >>> NS_INDEX_RIGHT_BITS).asInstanceOf[Int]
    if (nsIndex < NO_NAMESPACE)
      Some(nsIndex)
    else
      None
  }
  /**
   * Reads only bits 0-31, the qname length in the namespace layout.
   */
  def getQnameLength(longs:Array[Long]):Long = {
    longs(1) & MASK_QNAME_LEN
  }
}

case class XmlToken(offset: Long, length: Long, tokenType: XmlTokenType, depth: Int) extends IndexedXmlReaderToken {
  /**
   * Example: offset 100, StartElement, depth 3, length 10 gives Array(100, 1<<60 | 3<<52 | 10).
   */
  override lazy val toLongs: Array[Long] = Array(offset, typeDepthLengthToken(tokenType, depth, length))
  override def getLength: Long = IndexedXmlReaderToken.getLength(toLongs)
}

object XmlToken {
  /**
   * Rebuilds a plain token from its two longs. XmlTokenType(id) throws if the 4-bit type is not a
   * defined id.
   */
  def apply(longs: Array[Long]): XmlToken = {
    val offset = IndexedXmlReaderToken.getOffset(longs)
    val length = IndexedXmlReaderToken.getLength(longs)
    val tokenType = IndexedXmlReaderToken.getTokenType(longs)
    val depth = IndexedXmlReaderToken.getDepth(longs)
    XmlToken(offset, length, XmlTokenType(tokenType), depth)
  }
}

case class XmlTokenWithNS(nameHashCode: Int, offset: Long, qnameLength: Long, tokenType: XmlTokenType, depth: Int, nsIndex: Int) extends IndexedXmlReaderToken {
  /**
   * Example: hash 5, nsIndex 2, qnameLength 7 gives ((5<<8)|2)<<32 | 7 = 0x50200000007, so the
   * hash lands at bit 40 and the index at bit 32.
   */
  private def hashCodeNsIndexLength(nameHashCode: Int, qnameLength: Long, nsIndex: Int) = {
    (nameHashCode.asInstanceOf[Long] << NS_INDEX_LEN | nsIndex) << QNAME_LEN | qnameLength
  }

  override lazy val toLongs: Array[Long] = Array(offset, typeDepthLengthToken(tokenType, depth, hashCodeNsIndexLength(nameHashCode, qnameLength, nsIndex)))
  override def getLength: Long = getQnameLength(toLongs)
}

object XmlTokenWithNS {
  /**
   * A missing namespace index is turned back into NO_NAMESPACE, so a pack and unpack round trip
   * keeps the sentinel.
   */
  def apply(longs: Array[Long]): XmlTokenWithNS = {
    val code = get12BitHashCode(longs)
    val offset = getOffset(longs)
    val length = getQnameLength(longs)
    val tokenType = XmlTokenType(getTokenType(longs))
    val depth = IndexedXmlReaderToken.getDepth(longs)
    val nsIndex = IndexedXmlReaderToken.getNsIndex(longs)
    XmlTokenWithNS(code, offset, length, tokenType, depth, nsIndex.getOrElse(NO_NAMESPACE))
  }

  /**
   * Hashes the local name down to 12 bits, and it leaves the namespace index as NO_NAMESPACE when
   * none is given.
   */
  def apply(localName: String, offset: Long, qnameLength: Long, tokenType: XmlTokenType, depth: Int, nsIndex: Int = NO_NAMESPACE): XmlTokenWithNS = {
    val hash12Bit: Int = XmlTokenHelper.hash12Bit(localName)
    XmlTokenWithNS(hash12Bit, offset, qnameLength, tokenType, depth, nsIndex)
  }
}

object XmlTokenHelper {

  val OFFSET_LEN = 64
  val TOKEN_TYPE_LEN = 4
  val DEPTH_LEN = 8
  val HASH_LEN = 12
  val NS_INDEX_LEN = 8
  val QNAME_LEN = 32

  /**
   * The payload gets the 52 bits left after the 4-bit type and 8-bit depth, which is also 12 + 8 +
   * 32.
   */
  val LENGTH_LEN = 52

  //64 - 4
  val TOKEN_TYPE_RIGHT_BITS = DEPTH_LEN + LENGTH_LEN
  //64 - 4 - 8
  val DEPTH_RIGHT_BITS = LENGTH_LEN
  val HASH_RIGHT_BITS = QNAME_LEN + NS_INDEX_LEN
  val NS_INDEX_RIGHT_BITS = QNAME_LEN

  /**
   * Each mask is len one-bits moved up to the field's start, for example 0xF << 60 for the token
   * type.
   */
  val MASK_TOKEN_TYPE = lengthToMask(TOKEN_TYPE_LEN) << TOKEN_TYPE_RIGHT_BITS
  val MASK_DEPTH = lengthToMask(DEPTH_LEN) << DEPTH_RIGHT_BITS

  val MASK_HASH = lengthToMask(HASH_LEN) << HASH_RIGHT_BITS
  val MASK_NS_INDEX = lengthToMask(NS_INDEX_LEN) << NS_INDEX_RIGHT_BITS
  val MASK_QNAME_LEN = lengthToMask(QNAME_LEN)

  val MASK_FULL_LEN = lengthToMask(LENGTH_LEN)

  /**
   * Builds 2^len - 1 by parsing len ones as unsigned binary, for example 8 gives 255.
   */
  def lengthToMask(len: Int): Long = (java.lang.Long.parseUnsignedLong(("1" * len), 2))

  /**
   * 255 is the largest value an 8-bit index can hold, so real namespace indexes run from 0 to 254.
   */
  val NO_NAMESPACE = lengthToMask(NS_INDEX_LEN).asInstanceOf[Int]

  /**
   * Keeps the low 12 bits of String.hashCode, so the result lies in 0..4095 even when hashCode is
   * negative.
   */
  def hash12Bit(str: String) = {
    val r = str.hashCode()
    r & ((1 << 12) - 1)
  }

  def typeDepthLengthToken(tokenType: XmlTokenType, depth: Int, length: Long): Long = {
    //First 4 left bits
    val tokenTypeLong = tokenType.id.asInstanceOf[Long] << TOKEN_TYPE_RIGHT_BITS
    //Remaining 8 bits after token type
    val depthLong = (depth.asInstanceOf[Long] & 0xff) << DEPTH_RIGHT_BITS
    // The payload is OR-ed in unmasked, so callers must keep it under 52 bits or it will overwrite
    // the depth bits.
    tokenTypeLong | depthLong | length
  }

}

/**
 * Decodes an entry through the implicit wrapper once, so that toString can show both indexes.
 */
class LocationCacheEntryHelper(entry:Long) {
  val index = entry.getTokenIndex
  val firstChild = entry.getFirstChildIndex
  override def toString: String = s"LocationCacheEntry(index=$index, firstChild=$firstChild)"
}

object TokenHelpers {
  type LCEntry = Long

  /**
   * A cache entry long keeps the token index in its high 32 bits and the first-child index in its
   * low 32 bits.
   */
  final implicit class LocationCacheEntryWrapper(val entry: LCEntry) extends AnyVal {
    def getTokenIndex: Int = (entry >>> 32).asInstanceOf[Int]

    def getFirstChildIndex: Int = (entry & 0xFFFFFFFFL).asInstanceOf[Int]

    def indexMatches(index: Int): Boolean = getTokenIndex == index
  }
}
