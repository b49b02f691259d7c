/*
 * Turns packed long arrays into reader tokens: a key token when the encoded type is Key, otherwise
 * a value token.
 */
package com.garletia.weave.module.json.reader

import com.garletia.weave.module.TokenFactory

class JsonTokenFactory extends TokenFactory[IndexedJsonReaderToken] {

  override def create(longs: Array[Long]): IndexedJsonReaderToken = {
    val tokenType = IndexedJsonReaderToken.getTokenType(longs)
    if (tokenType == JsonTokenType.Key) {
      JsonKeyToken(longs)
    } else {
      JsonValueToken(longs)
    }
  }

}
