/*
 * Rebuilds tokens from their packed longs, picking the namespaced variant whenever the stored type
 * id says it carries a namespace.
 */
package com.garletia.weave.module.xml.reader

import com.garletia.weave.module.TokenFactory
import com.garletia.weave.module.xml.reader.IndexedXmlReaderToken.getTokenType

class XmlTokenFactory extends TokenFactory[IndexedXmlReaderToken] {

  override def create(longs: Array[Long]): IndexedXmlReaderToken = {
    val tokenTypeId = getTokenType(longs)
    if (IndexedXmlReaderToken.hasNamespace(tokenTypeId)) {
      XmlTokenWithNS(longs)
    } else {
      XmlToken(longs)
    }
  }
}
