/*
 * Packs each JSON token into a two-element Long array: the offset first, then a bit-packed long
 * holding type, depth and either name hash plus key length or a single value length. JsonKeyToken
 * and JsonValueToken build these arrays from the widths, shifts and masks in JsonTokenHelper, and
 * IndexedJsonReaderToken reads the fields back. Nothing in the array marks which layout it uses,
 * so callers must already know the token's kind before reading a hash or a length.
 */
package com.garletia.weave.reader.json

import com.garletia.weave.reader.json.JsonTokenType.JsonTokenType
import com.garletia.weave.reader.xml.XmlTokenHelper
import com.garletia.weave.reader.xml.XmlTokenHelper.lengthToMask

object IndexedJsonReaderToken {

  def getOffset(longs: Array[Long]): Long = {
    longs(0)
  }

  /**
   * Uses >>> so a type with its top bit set, which makes the long negative, is not sign-extended.
   * The shift is 60, which is 12 + 16 + 32.
   */
  def getTokenType(longs: Array[Long]): Int = {
    ((longs(1) & JsonTokenHelper.MASK_TOKEN_TYPE) >>> JsonTokenHelper.TOKEN_TYPE_RIGHT_BITS).toInt
  }

  def getDepth(longs: Array[Long]): Int = {
    ((longs(1) & JsonTokenHelper.MASK_DEPTH) >>> JsonTokenHelper.DEPTH_RIGHT_BITS).toInt
  }

  def getNameHash(longs: Array[Long]): Int = {
    ((longs(1) & JsonTokenHelper.MASK_HASH) >>> JsonTokenHelper.HASH_RIGHT_BITS).toInt
  }

  /**
   * On a value token this returns only the low 32 bits of its 48-bit length.
   */
  def getKeyLength(longs: Array[Long]): Long = {
    longs(1) & JsonTokenHelper.MASK_KEY_LEN
  }

  def getValueLength(longs: Array[Long]): Long = {
    // On a key token these 48 bits hold the name hash together with the key length.
    longs(1) & JsonTokenHelper.MASK_VALUE_LEN
  }
}

object JsonKeyToken {
  def apply(offset: Long, tokenType: JsonTokenType, depth: Int, length: Long, nameHash: Int): Array[Long] = {

    // Each field is masked before shifting, so an oversized input is cut to its field instead of
    // spilling into the neighbouring bits.
    val tokenTypeLong = (tokenType & JsonTokenHelper.MAX_TOKEN_TYPE) << JsonTokenHelper.TOKEN_TYPE_RIGHT_BITS
    val depthLong = (depth & JsonTokenHelper.MAX_DEPTH) << JsonTokenHelper.DEPTH_RIGHT_BITS
    val hashLong = (nameHash & JsonTokenHelper.MAX_HASH) << JsonTokenHelper.HASH_RIGHT_BITS
    val lengthLong = length & JsonTokenHelper.MAX_KEY_LEN
    val secondLong = tokenTypeLong | depthLong | hashLong | lengthLong
    Array(offset, secondLong)
  }
}

object JsonValueToken {
  def apply(offset: Long, tokenType: JsonTokenType, depth: Int, length: Long): Array[Long] = {

    val tokenTypeLong = (tokenType & JsonTokenHelper.MAX_TOKEN_TYPE) << JsonTokenHelper.TOKEN_TYPE_RIGHT_BITS
    val depthLong = (depth & JsonTokenHelper.MAX_DEPTH) << JsonTokenHelper.DEPTH_RIGHT_BITS
    val lengthLong = length & JsonTokenHelper.MAX_VALUE_LEN
    val secondLong = tokenTypeLong | depthLong | lengthLong
    Array(offset, secondLong)
  }
}

/*
  Second long of a token, from the high bits down:
  type (4 bits) | depth (12 bits) | name hash (16 bits) | key length (32 bits)
  Value tokens keep the length in the low 48 bits instead of hash and key length.
 */
object JsonTokenHelper {

  val TOKEN_TYPE_LEN = 4
  val DEPTH_LEN = 12
  val HASH_LEN = 16
  val KEY_LENGTH_LEN = 32
  val VALUE_LENGTH_LEN = 48

  /**
   * Shifts follow from the widths: the hash sits 32 bits up, depth 48 and type 60, filling all 64
   * bits.
   */
  val HASH_RIGHT_BITS = KEY_LENGTH_LEN
  val DEPTH_RIGHT_BITS = HASH_LEN + HASH_RIGHT_BITS
  val TOKEN_TYPE_RIGHT_BITS = DEPTH_LEN + DEPTH_RIGHT_BITS

  val MAX_TOKEN_TYPE: Long = lengthToMask(TOKEN_TYPE_LEN)
  val MAX_DEPTH: Long = lengthToMask(DEPTH_LEN)
  val MAX_HASH: Long = lengthToMask(HASH_LEN)
  val MAX_KEY_LEN: Long = lengthToMask(KEY_LENGTH_LEN)
  val MAX_VALUE_LEN: Long = lengthToMask(VALUE_LENGTH_LEN)

  val MASK_TOKEN_TYPE: Long = MAX_TOKEN_TYPE << TOKEN_TYPE_RIGHT_BITS
  val MASK_DEPTH: Long = MAX_DEPTH << DEPTH_RIGHT_BITS
  val MASK_HASH: Long = MAX_HASH << HASH_RIGHT_BITS
  val MASK_KEY_LEN: Long = MAX_KEY_LEN
  val MASK_VALUE_LEN: Long = MAX_VALUE_LEN

  //noinspection ScalaStyle
  def createTrue(depth: Int, offset: Long): Array[Long] = {
    // The length is that of the literal text true, four characters. Likewise, false is five and
    // null is four.
    create(JsonTokenType.True, depth, offset, 4)
  }

  //noinspection ScalaStyle
  def createFalse(depth: Int, offset: Long): Array[Long] = {
    create(JsonTokenType.False, depth, offset, 5)
  }

  def createNull(depth: Int, offset: Long): Array[Long] = {
    create(JsonTokenType.Null, depth, offset, 4)
  }

  def createKey(keyName: String, tokenType: JsonTokenType, depth: Int, offset: Long, length: Long): Array[Long] = {
    // The hash comes from hash12Bit of the key name and is then masked to the hash field.
    JsonKeyToken(offset, tokenType, depth, length, XmlTokenHelper.hash12Bit(keyName))
  }

  def create(tokenType: JsonTokenType, depth: Int, offset: Long, length: Long): Array[Long] = {
    JsonValueToken(offset, tokenType, depth, length)
  }

}
