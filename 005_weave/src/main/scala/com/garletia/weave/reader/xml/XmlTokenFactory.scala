/*
 * Builds a reader token from packed longs, choosing XmlTokenWithNS when the decoded token type has
 * a namespace and XmlToken otherwise.
 */
package com.garletia.weave.reader.xml

import com.garletia.weave.reader.TokenFactory

class XmlTokenFactory extends TokenFactory[IndexedXmlReaderToken] {

  override def create(longs: Array[Long]): IndexedXmlReaderToken = {
    val tokenTypeId: Int = IndexedXmlReaderToken.getTokenType(longs)
    if (IndexedXmlReaderToken.hasNamespace(tokenTypeId)) XmlTokenWithNS(longs) else XmlToken(longs)
  }
}
