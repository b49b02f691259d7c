/*
 * Iterates the key-value pairs of one JSON object held in an indexed token array, using the
 * location cache one level below the object's depth to find each member's key token. Cache entries
 * run from firstLcIndex to lastLcIndex inclusive. next() moves a cursor forward, then builds a
 * pair whose key text is read from the source and whose value starts at the token after the key.
 * filter hands the same range to FilteredIndexedObjectSeq, supplying JSON token accessors and
 * reusing the same pair builder.
 */
package com.garletia.weave.reader.json

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.structure.{ObjectSeq, QualifiedName}
import com.garletia.weave.model.values.{KeyValuePairValue, Value}
import com.garletia.weave.reader.{FilteredIndexedObjectSeq, SourceReader}
import com.garletia.weave.reader.xml.TokenHelpers.{LCEntry, LocationCacheEntryWrapper}
import com.garletia.weave.reader.xml.{LocationCaches, TokenArray, XmlTokenHelper}

class JsonObjectSeq(startTokenIndex: Int, firstLcIndex : Long, lastLcIndex : Long, tokens: TokenArray, locationCaches: LocationCaches, input: SourceReader, inputName : String) extends ObjectSeq {

  private val depth: Int = IndexedJsonReaderToken.getDepth(tokens(startTokenIndex))
  private val cacheLevel = depth - 1
  /**
   * The children's entries live at level depth (cacheLevel + 1), so a depth-2 object reads
   * locationCaches(2).
   */
  lazy private val childrenLC = locationCaches(cacheLevel + 1)
  // Starts one before the first entry; next() advances before reading
  private var currentLcIndex = firstLcIndex - 1

  /**
   * With firstLcIndex 5 and lastLcIndex 7, the cursor moves 4→5→6→7, yielding three pairs. If
   * lastLcIndex is below firstLcIndex, the sequence is empty.
   */
  override def hasNext: Boolean = currentLcIndex < lastLcIndex

  override def next(): KeyValuePairValue = {
    advance()
    getKvpValue(currentLcIndex)
  }

  private def getKvpValue(lcIndex: Long) : JsonKeyValuePair = {
    val keyLCEntry = childrenLC(lcIndex)
    val keyTokenIndex = LocationCacheEntryWrapper(keyLCEntry).getTokenIndex()
    val keyToken = tokens(keyTokenIndex)
    val key =  new JsonKey(input.readEncodedString(IndexedJsonReaderToken.getOffset(keyToken), IndexedJsonReaderToken.getValueLength(keyToken)))
    // The value begins at the token right after the key, and the key's cache index is passed along
    // with it.
    val value = JsonValue(keyTokenIndex + 1, tokens, locationCaches, input, Some(lcIndex), inputName)
    new JsonKeyValuePair(key, value)
  }

  private def advance(): Long = {
    // There is no bound check here, so callers must check hasNext before each next().
    currentLcIndex = currentLcIndex + 1
    currentLcIndex
  }

  override def filter(k: Value[QualifiedName])(implicit ctx: EvaluationContext): ObjectSeq = {
    new FilteredIndexedObjectSeq(k, tokens, childrenLC, firstLcIndex, lastLcIndex) {

      override def hashCodeCalculator: (String) => Int = XmlTokenHelper.hash12Bit

      override def getTokenIndex(lCEntry: LCEntry): Int = LocationCacheEntryWrapper(lCEntry).getTokenIndex()

      override def getKeyLength(token: Array[Long]): Long = IndexedJsonReaderToken.getKeyLength(token)

      override def getTokenHash(token: Array[Long]): Int = IndexedJsonReaderToken.getNameHash(token)

      override def getKvpValue(index: Long): KeyValuePairValue = JsonObjectSeq.this.getKvpValue(index)
    }
  }

}
