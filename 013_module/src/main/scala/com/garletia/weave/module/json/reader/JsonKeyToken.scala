package com.garletia.weave.module.json.reader

import com.garletia.weave.module.json.reader.JsonTokenType.JsonTokenType
import com.garletia.weave.module.json.reader.JsonTokenHelper._

/**
  * Stores a Key token:
  *   -> Offset is the place where the token starts in the source
  *   -> Length is the length of the key
  *   -> Token type is the type of token
  */
case class JsonKeyToken(override val offset: Long,
                        override val tokenType: JsonTokenType,
                        override val depth: Int,
                        override val length: Long,
                        override val nameHash: Int) extends IndexedJsonReaderToken {

  /**
   * The second long holds the type in bits 60-63, depth in 48-59, name hash in 32-47 and key
   * length in 0-31. Each field is masked before shifting, so an oversized value is cut off and
   * does not spill into its neighbour.
   */
  override lazy val toLongs: Array[Long] = {
    val tokenTypeLong = (tokenType.toLong & MAX_TOKEN_TYPE) << TOKEN_TYPE_RIGHT_BITS
    val depthLong = (depth.toLong & MAX_DEPTH) << DEPTH_RIGHT_BITS
    val hashLong = (nameHash.toLong & MAX_HASH) << HASH_RIGHT_BITS
    val lengthLong = length & MAX_KEY_LEN
    val secondLong = tokenTypeLong | depthLong | hashLong | lengthLong
    Array(offset, secondLong)
  }

}

object JsonKeyToken {

  import IndexedJsonReaderToken._

  def apply(longs: Array[Long]): JsonKeyToken = {
    val offset = getOffset(longs)
    val tokenType = getTokenType(longs)
    val depth = getDepth(longs)
    val hash = getNameHash(longs)
    val keyLength = getKeyLength(longs)
    new JsonKeyToken(offset, tokenType, depth, keyLength, hash)
  }

}
