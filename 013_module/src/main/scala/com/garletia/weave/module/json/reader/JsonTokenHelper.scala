/*
 * Defines the bit layout of a token's second long and builds tokens for the reader. From the top
 * bit down, that long holds 4 bits of token type, 12 of depth, 16 of name hash and 32 of key
 * length. Value tokens have no hash and use the low 48 bits for their length instead.
 */
package com.garletia.weave.module.json.reader

import com.garletia.weave.module.json.reader.JsonTokenType.JsonTokenType
import com.garletia.weave.module.xml.reader.XmlTokenHelper

object JsonTokenHelper {

  val TOKEN_TYPE_LEN = 4
  val DEPTH_LEN = 12
  val HASH_LEN = 16
  val KEY_LENGTH_LEN = 32
  val VALUE_LENGTH_LEN = 48

  val HASH_RIGHT_BITS = (KEY_LENGTH_LEN)
  val DEPTH_RIGHT_BITS = HASH_LEN + HASH_RIGHT_BITS
  /**
   * Each shift is the sum of the widths below it: hash at 32, depth at 32+16=48, and type at
   * 48+12=60, so the type's 4 bits end at bit 63.
   */
  val TOKEN_TYPE_RIGHT_BITS = DEPTH_LEN + DEPTH_RIGHT_BITS

  val MAX_TOKEN_TYPE: Long = XmlTokenHelper.lengthToMask(TOKEN_TYPE_LEN)
  val MAX_DEPTH: Long = XmlTokenHelper.lengthToMask(DEPTH_LEN)
  val MAX_HASH: Long = XmlTokenHelper.lengthToMask(HASH_LEN)
  val MAX_KEY_LEN: Long = XmlTokenHelper.lengthToMask(KEY_LENGTH_LEN)
  val MAX_VALUE_LEN: Long = XmlTokenHelper.lengthToMask(VALUE_LENGTH_LEN)

  val MASK_TOKEN_TYPE: Long = MAX_TOKEN_TYPE << TOKEN_TYPE_RIGHT_BITS
  val MASK_DEPTH: Long = MAX_DEPTH << DEPTH_RIGHT_BITS
  val MASK_HASH: Long = MAX_HASH << HASH_RIGHT_BITS
  val MASK_KEY_LEN: Long = MAX_KEY_LEN
  val MASK_VALUE_LEN = MAX_VALUE_LEN

  /**
   * The length is the literal's character count.
   */
  def createTrue(depth: Int, offset: Long): IndexedJsonReaderToken = {
    create(JsonTokenType.True, depth, offset, 4)
  }

  def createFalse(depth: Int, offset: Long): IndexedJsonReaderToken = {
    create(JsonTokenType.False, depth, offset, 5)
  }

  def createNull(depth: Int, offset: Long): IndexedJsonReaderToken = {
    create(JsonTokenType.Null, depth, offset, 4)
  }

  def createKey(keyName: String, tokenType: JsonTokenType, depth: Int, offset: Long, length: Long): IndexedJsonReaderToken = {
    JsonKeyToken(offset, tokenType, depth, length, XmlTokenHelper.hash12Bit(keyName))
  }

  def create(tokenType: JsonTokenType, depth: Int, offset: Long, length: Long): IndexedJsonReaderToken = {
    JsonValueToken(offset, tokenType, depth, length)
  }
}
