/*
 * Lazily iterates the key/value pairs of one JSON object, reading each pair through a location
 * cache over a token array rather than holding built pairs. A cursor walks cache indices from
 * firstLcIndex to lastLcIndex. Each step turns the cache entry into a key token, decodes the key
 * text from the source and builds the value from the next token. Filtering hands the same pair
 * builder, plus hash and length accessors, to a filtered sequence.
 */
package com.garletia.weave.module.json.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.{ObjectSeq, QualifiedName}
import com.garletia.weave.model.values.{KeyValuePairValue, Value}
import com.garletia.weave.module.reader.{ILongArray, SourceReader}
import com.garletia.weave.module.xml.reader.TokenHelpers.LocationCacheEntryWrapper
import com.garletia.weave.module.xml.reader.{FilteredIndexedObjectSeq, LocationCaches, TokenArray, XmlTokenHelper}

class JsonObjectSeq(startTokenIndex : Int,
                    firstLcIndex : Long,
                    lastLcIndex : Long,
                    tokens : TokenArray[IndexedJsonReaderToken],
                    locationCaches: LocationCaches,
                    input: SourceReader,
                    inputName : String) extends ObjectSeq
{
  private val depth = tokens(startTokenIndex).depth
  private val cacheLevel = depth - 1
  /**
   * Resolves to locationCaches(depth), e.g. an object token at depth 2 gives cacheLevel 1 and
   * reads cache 2; it is lazy, so it is fetched on first use.
   */
  private lazy val childrenLC : ILongArray = locationCaches(cacheLevel + 1)

  private def advance() :  Long = {
    currentLcIndex += 1
    currentLcIndex
  }
  /**
   * Starting one below firstLcIndex lets the first advance land on it, so lastLcIndex is
   * inclusive: first 5 and last 7 yield 5, 6, 7.
   */
  private var currentLcIndex : Long = firstLcIndex - 1L

  override def hasNext: Boolean = currentLcIndex < lastLcIndex

  override def next(): KeyValuePairValue = {
    advance()
    getKvpValue(currentLcIndex)
  }

  private def getKvpValue(lcIndex : Long) : JsonKeyValuePair = {
    val entry = childrenLC(lcIndex)
    val keyTokenIndex = LocationCacheEntryWrapper(entry).getTokenIndex
    val keyToken : IndexedJsonReaderToken = tokens(keyTokenIndex)
    val keyName = input.readEncodedString(keyToken.offset, keyToken.length)
    val key = new JsonKey(keyName)
    //the value token directly follows its key token
    val value = JsonValue(keyTokenIndex + 1, tokens, locationCaches, input, Some(lcIndex), inputName)
    new JsonKeyValuePair(key, value)
  }

  override def filter(k: Value[QualifiedName])(implicit ctx: EvaluationContext): ObjectSeq =
    new FilteredIndexedObjectSeq(k, tokens, childrenLC, firstLcIndex, lastLcIndex) {
      override def hashCodeCalculator: (String) => Int = XmlTokenHelper.hash12Bit

      override def getTokenIndex(lCEntry: Long): Int = LocationCacheEntryWrapper(lCEntry).getTokenIndex

      override def getKeyLength(token: IndexedJsonReaderToken): Long = token.length

      override def getTokenHash(token: IndexedJsonReaderToken): Int = token.nameHash

      // Delegating keeps filtered pairs built exactly like unfiltered ones.
      override def getKvpValue(index: Long): KeyValuePairValue = JsonObjectSeq.this.getKvpValue(index)
    }
}
