/*
 * Turns token positions from the JSON tokenizer into lazy values. JsonValue.apply dispatches on
 * the token type at an index and builds containers with the range of child location-cache indexes
 * they cover. JsonRootValue does the same for token 0, reading that range from the first cache
 * directly. Scalars wrap their token and, for strings and numbers, the input as well.
 */
package com.garletia.weave.module.json.reader

import com.garletia.weave.model.values.Value
import com.garletia.weave.module.reader.SourceReader
import com.garletia.weave.module.xml.reader.{LocationCaches, TokenArray}

trait JsonValue

object JsonValue {
  /**
   * lcIndexMaybe lets a caller that already knows a container's cache index skip the lookup done
   * in getFirstAndLastLcIndex.
   */
  implicit def apply(index : Int,
            tokens : TokenArray[IndexedJsonReaderToken],
            locationCaches: LocationCaches,
            input: SourceReader,
            lcIndexMaybe: Option[Long] = None,
                      inputName : String): Value[_] = {
    val token : IndexedJsonReaderToken = tokens(index)
    token.tokenType match {
      case JsonTokenType.ObjectStart =>
        createJsonObject(index, lcIndexMaybe, tokens, locationCaches, input, inputName, token)

      case JsonTokenType.String => new JsonString(token, input)

      case JsonTokenType.ArrayStart =>
        createJsonArray(index, lcIndexMaybe, tokens, locationCaches, input, inputName, token)
      case JsonTokenType.Number => new JsonNumber(token, input)
      case JsonTokenType.True => new JsonBoolean(token=token, value = true)
      case JsonTokenType.False => new JsonBoolean(token=token, value = false)
      case JsonTokenType.Null => new JsonNull(token)
    }
  }

  def createJsonArray(index: Int,
                       lcIndexMaybe: Option[Long],
                       tokens: TokenArray[IndexedJsonReaderToken],
                       locationCaches: LocationCaches,
                       input: SourceReader,
                      inputName : String,
                       startToken: IndexedJsonReaderToken): Value[_] = {
    val (firstLcIndex, lastLcIndex) = getFirstAndLastLcIndex(index, lcIndexMaybe, tokens, locationCaches)
    new JsonArray(index, firstLcIndex, lastLcIndex, tokens, locationCaches, input, inputName, startToken)
  }

  def createJsonObject(index: Int,
                        lcIndexMaybe: Option[Long],
                       tokens: TokenArray[IndexedJsonReaderToken],
                       locationCaches: LocationCaches,
                       input: SourceReader,
                       inputName: String,
                       startToken: IndexedJsonReaderToken): Value[_] = {
    val (firstLcIndex, lastLcIndex) = getFirstAndLastLcIndex(index, lcIndexMaybe, tokens, locationCaches)
    new JsonObject(index, firstLcIndex, lastLcIndex, tokens, locationCaches, input, inputName, startToken)
  }

  def getFirstAndLastLcIndex(startTokenIndex : Int,
                            lcIndexMaybe: Option[Long],
                            tokens: TokenArray[IndexedJsonReaderToken],
                            locationCaches: LocationCaches): (Long, Long) = {
    // The container's depth selects which cache level is searched. Without a known index, the
    // lookup uses the token just before the start token at that depth, and the result is then
    // narrowed to the first and last child indexes.
    val depth = tokens(startTokenIndex).depth
    val lcIndex = lcIndexMaybe.getOrElse(locationCaches.indexOf(startTokenIndex - 1, depth))
    locationCaches.getFirstAndLastChildren(lcIndex, depth)
  }
}

object JsonRootValue {

  implicit def apply(tokens : TokenArray[IndexedJsonReaderToken],
            locationCaches: LocationCaches,
            input: SourceReader,
            inputName : String): Value[_] = {
    val token : IndexedJsonReaderToken = tokens(0)
    // Root children are read from the first cache, so a first cache of three entries gives a last
    // index of 2; with no caches at all the last index is -1.
    val lastLcIndex : Long = {
      if(locationCaches.size > 0) {
        val childrenLC = locationCaches(0)
        childrenLC.size - 1
      } else -1l
    }
    token.tokenType match {
      // Root containers start at token 0 with a first cache index of 0.
      case JsonTokenType.ObjectStart => new JsonObject(0, 0, lastLcIndex,tokens, locationCaches, input, inputName, token)
      case JsonTokenType.ArrayStart => new JsonArray(0, 0, lastLcIndex, tokens, locationCaches, input, inputName, token)
      case JsonTokenType.String => new JsonString(token, input)
      case JsonTokenType.Number => new JsonNumber(token, input)
      case JsonTokenType.True => new JsonBoolean(token=token, value = true)
      case JsonTokenType.False => new JsonBoolean(token=token, value = false)
      case JsonTokenType.Null => new JsonNull(token)
    }
  }
}
