/*
 * Describes a JSON token by its offset, type, depth and length, and decodes those fields from the
 * token's two-long form. The first long is the offset, and the second packs the other fields under
 * JsonTokenHelper's masks.
 */
package com.garletia.weave.module.json.reader

import com.garletia.weave.module.IndexedReaderToken
import com.garletia.weave.module.json.reader.JsonTokenHelper._

trait IndexedJsonReaderToken extends IndexedReaderToken {

  /**
    * Offset where the string representation of the token starts.
    */
  def offset: Long

  def tokenType: Int

  def depth: Int

  def length: Long

  def nameHash: Int = ???

}

object IndexedJsonReaderToken {

  def getOffset(longs: Array[Long]): Long = longs(0)

  def getTokenType(longs: Array[Long]): Int = (longs(1) & MASK_TOKEN_TYPE).>>>(TOKEN_TYPE_RIGHT_BITS).toInt

  def getDepth(longs: Array[Long]): Int = (longs(1) & MASK_DEPTH).>>>(DEPTH_RIGHT_BITS).toInt

  def getNameHash(longs: Array[Long]): Int = (longs(1) & MASK_HASH).>>>(HASH_RIGHT_BITS).toInt

  def getKeyLength(longs: Array[Long]): Long = longs(1) & MASK_KEY_LEN

  /**
   * Reads the low 48 bits; only value tokens store a 48-bit length, while keys keep 32 bits.
   */
  def getValueLength(longs: Array[Long]): Long = longs(1) & MASK_VALUE_LEN
}
