/*
 * Holds one namespace-aware XML token and packs it lazily into the two-long form that
 * IndexedXmlReaderToken decodes; the companion rebuilds a token from those longs or from a local
 * name hashed to 12 bits.
 */
package com.garletia.weave.reader.xml

case class XmlTokenWithNS(nameHashCode: Int,
                          offset: Long,
                          qnameLength: Long,
                          tokenType: XmlTokenType.XmlTokenType,
                          depth: Int,
                          nsIndex: Int)
  extends IndexedXmlReaderToken {

  override lazy val toLongs = {
    val packed = hashCodeNsIndexLength(nameHashCode, qnameLength, nsIndex)
    Array(offset, XmlTokenHelper.typeDepthLengthToken(tokenType, depth, packed))
  }

  /**
   * Lays out hash, then namespace index, then qualified-name length from high to low bits; nsIndex
   * must fit in NS_INDEX_LEN bits and qnameLength in QNAME_LEN bits, or the OR would spill into
   * the neighbouring field.
   */
  private def hashCodeNsIndexLength(nameHashCode : Int, qnameLength : Long, nsIndex : Int) : Long = {
    ((nameHashCode.toLong << XmlTokenHelper.NS_INDEX_LEN | nsIndex) << XmlTokenHelper.QNAME_LEN) | qnameLength
  }

  override def getLength : Long = {
    IndexedXmlReaderToken.getQnameLength(this.toLongs)
  }
}

object XmlTokenWithNS {
  def apply(longs: Array[Long]): XmlTokenWithNS = {
    val code = IndexedXmlReaderToken.get12BitHashCode(longs)
    val offset = IndexedXmlReaderToken.getOffset(longs)
    val length = IndexedXmlReaderToken.getQnameLength(longs)
    val tokenType = XmlTokenType.apply(IndexedXmlReaderToken.getTokenType(longs))
    val depth = IndexedXmlReaderToken.getDepth(longs)
    val nsIndex = IndexedXmlReaderToken.getNsIndex(longs)

    // A missing namespace is stored back as NO_NAMESPACE, so decoding the repacked token gives
    // None again.
    XmlTokenWithNS(code, offset, length, tokenType, depth, nsIndex.getOrElse(XmlTokenHelper.NO_NAMESPACE))
  }

  def apply(localName: String, offset: Long, qnameLength: Long, tokenType : XmlTokenType.XmlTokenType, depth : Int, nsIndex: Int = XmlTokenHelper.NO_NAMESPACE): XmlTokenWithNS = {
    val hash12Bit = XmlTokenHelper.hash12Bit(localName)
    XmlTokenWithNS(hash12Bit, offset, qnameLength, tokenType, depth, nsIndex)
  }
}
