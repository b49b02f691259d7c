package com.garletia.weave.module.json.reader

import com.garletia.weave.module.json.reader.JsonTokenType.JsonTokenType
import com.garletia.weave.module.json.reader.JsonTokenHelper._

/**
  * Stores a Value token:
  *   -> Offset is the place where the token starts in the source
  *   -> Length is the length of the value
  *   -> Token type is the type of token
  */
case class JsonValueToken(override val offset: Long,
                          override val tokenType: JsonTokenType,
                          override val depth: Int,
                          override val length: Long) extends IndexedJsonReaderToken {

  /**
   * Same layout as a key token but with no hash. Value length fills bits 0-47, so it can be longer
   * than a key length while staying clear of depth at bit 48.
   */
  override lazy val toLongs: Array[Long] = {
    val tokenTypeLong = (tokenType.toLong & MAX_TOKEN_TYPE) << TOKEN_TYPE_RIGHT_BITS
    val depthLong = (depth.toLong & MAX_DEPTH) << DEPTH_RIGHT_BITS
    val lengthLong = length & MAX_VALUE_LEN
    val secondLong = tokenTypeLong | depthLong | lengthLong
    Array(offset, secondLong)
  }
}

object JsonValueToken {

  import IndexedJsonReaderToken._

  def apply(longs: Array[Long]): JsonValueToken = {
    val offset = getOffset(longs)
    val tokenType = getTokenType(longs)
    val depth = getDepth(longs)
    val valueLength = getValueLength(longs)
    new JsonValueToken(offset, tokenType, depth, valueLength)
  }
}
