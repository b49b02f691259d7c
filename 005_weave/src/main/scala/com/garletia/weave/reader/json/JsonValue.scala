/*
 * Builds the runtime value for a token in an indexed JSON token array. The code returned by
 * getTokenType picks the class. Scalars wrap the token directly. Objects and arrays also get the
 * first and last location-cache indexes of their children, from getFirstAndLastLcIndex.
 * JsonRootValue does the same for the token at index 0, but takes its child range straight from
 * the first location cache.
 */
package com.garletia.weave.reader.json

import com.garletia.weave.model.values._
import com.garletia.weave.reader.SourceReader
import com.garletia.weave.reader.json.JsonTokenType.{ArrayStart, False, Null, Number, ObjectStart, String, True}
import com.garletia.weave.reader.json.IndexedJsonReaderToken.getTokenType
import com.garletia.weave.reader.xml.{LocationCaches, TokenArray}

trait JsonValue

object JsonValue
{
  /**
   * lcIndexMaybe carries a location-cache index the caller already knows; when it is None, the
   * object or array path derives the index from the token array.
   */
  implicit def apply(index: Int, tokens: TokenArray, locationCaches: LocationCaches, input: SourceReader, lcIndexMaybe: Option[Long] = None, inputName: String): Value[_] = {
    val token = tokens(index)
    getTokenType(token) match {
      case ObjectStart => createJsonObject(index, lcIndexMaybe, tokens, locationCaches, input, inputName, token)
      case String => new JsonString(token, input)
      case ArrayStart => createJsonArray(index, lcIndexMaybe, tokens, locationCaches, input, inputName, token)
      case Number => new JsonNumber(token, input)
      case True => new JsonBoolean(value = true, token)
      case False => new JsonBoolean(value = false, token)
      case Null => new JsonNull(token)
    }
  }

  /**
   * Resolves the child range before construction, so JsonArray receives it together with its start
   * token and that token's index.
   */
  def createJsonArray(index: Int, lcIndexMaybe: Option[Long], tokens: TokenArray, locationCaches: LocationCaches, input: SourceReader, inputName: String, startToken: Array[Long]): Value[_] = {
    val (firstLcIndex, lastLcIndex) = getFirstAndLastLcIndex(index, lcIndexMaybe, tokens, locationCaches)
    new JsonArray(index, firstLcIndex, lastLcIndex, tokens, locationCaches, input, inputName, startToken)
  }

  /**
   * Same as createJsonArray, but builds a JsonObject from the resolved child range.
   */
  def createJsonObject(index: Int, lcIndexMaybe: Option[Long], tokens: TokenArray, locationCaches: LocationCaches, input: SourceReader, inputName: String, startToken: Array[Long]): Value[_] = {
    val (firstLcIndex, lastLcIndex) = getFirstAndLastLcIndex(index, lcIndexMaybe, tokens, locationCaches)
    new JsonObject(index, firstLcIndex, lastLcIndex, tokens, locationCaches, input, inputName, startToken)
  }

  /**
   * Uses the start token's depth, so both the cache lookup and the child range stay at that
   * nesting level.
   */
  def getFirstAndLastLcIndex(startTokenIndex: Int, lcIndexMaybe: Option[Long], tokens: TokenArray, locationCaches: LocationCaches): (Long, Long) = {
    val depth = IndexedJsonReaderToken.getDepth(tokens(startTokenIndex))
    // Without a known location cache index, look it up from the preceding token at this depth
    val lcIndex = lcIndexMaybe.getOrElse(locationCaches.indexOf(startTokenIndex - 1, depth))
    locationCaches.getFirstAndLastChildren(lcIndex, depth)
  }
}

object JsonRootValue
{
  implicit def apply(tokens: TokenArray, locationCaches: LocationCaches, input: SourceReader, inputName: String): Value[_] = {
    val token = tokens(0)
    // The root's child range runs from 0 to the last entry of the first cache; with 3 entries
    // there it is 0 to 2, and -1 is used when there are no caches.
    val lastLcIndex: Long= if(locationCaches.size > 0) {
      val childrenLC = locationCaches(0)
      childrenLC.size -1
    } else {
      -1
    }
    getTokenType(token) match {
      case ObjectStart => new JsonObject(0, 0, lastLcIndex, tokens, locationCaches, input, inputName, token)
      case ArrayStart => new JsonArray(0, 0, lastLcIndex, tokens, locationCaches, input, inputName, token)
      case String => new JsonString(token, input)
      case Number => new JsonNumber(token, input)
      case True => new JsonBoolean(value = true, token)
      case False => new JsonBoolean(value = false, token)
      case Null => new JsonNull(token)
    }
  }
}
