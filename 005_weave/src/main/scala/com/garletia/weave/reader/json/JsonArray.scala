/*
 * Presents a JSON array from an indexed token stream as a lazy array value. Evaluation walks the
 * next depth's location-cache entries from firstLcIndex to lastLcIndex, building each child
 * JsonValue only when it is requested. The source location comes from the offset stored in
 * startToken.
 */
package com.garletia.weave.reader.json

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.{ArrayValue, Value}
import com.garletia.weave.parser.ast.capabilities.location.{Location, LocationCapable}
import com.garletia.weave.reader.xml.TokenHelpers.LocationCacheEntryWrapper
import com.garletia.weave.reader.xml.{LocationCaches, TokenArray}
import com.garletia.weave.reader.{ReaderLocation, SourceReader}

class JsonArray(startTokenIndex: Int,
                firstLcIndex: Long,
                lastLcIndex: Long,
                tokens: TokenArray,
                locationCaches: LocationCaches,
                input : SourceReader,
                inputName : String ,startToken : Array[Long]) extends JsonValue with ArrayValue with LocationCapable {

  private val depth = IndexedJsonReaderToken.getDepth(tokens(startTokenIndex))

  /**
   * Children are looked up at cacheLevel + 1, which equals depth; for example, depth 2 reads
   * children from locationCaches(2).
   */
  private val cacheLevel = depth - 1

  override def evaluate(implicit ctx: EvaluationContext): T = {

    // If firstLcIndex is -1, then it means it is an empty array
    if (firstLcIndex == -1) return ArraySeq.empty

    new ArraySeq() {
      // The cursor starts one before firstLcIndex because next() increments before reading, and
      // hasNext stops at lastLcIndex, so both bounds are inclusive: first 4 and last 6 yield
      // entries 4, 5 and 6.
      private var lcCursor: Long = firstLcIndex - 1

      override def next(): Value[_] = {
        lcCursor += 1
        val childrenLC = locationCaches(cacheLevel + 1)
        val lcEntry = childrenLC(lcCursor)
        val tokenIndex = lcEntry.getTokenIndex
        val token = tokens(tokenIndex)
        val isStartToken = IndexedJsonReaderToken.getTokenType(token) == JsonTokenType.ObjectStart ||
                           IndexedJsonReaderToken.getTokenType(token) == JsonTokenType.ArrayStart
        // Only object or array starts receive the cursor as their cache index; scalar children get
        // None.
        val value = if (isStartToken) {
          // Complex values get their location cache index passed along
          JsonValue(tokenIndex, tokens, locationCaches, input, Some(lcCursor), inputName)
        } else {
          JsonValue(tokenIndex, tokens, locationCaches, input, None, inputName)
        }
        value
      }

      override def hasNext: Boolean = {
        lcCursor < lastLcIndex
      }
    }
  }

  override def materialize(implicit ctx: EvaluationContext): ArrayValue = this

  override def location(): Location = {
    // The offset is read from the separately passed startToken, not from tokens(startTokenIndex).
    val offset = IndexedJsonReaderToken.getOffset(startToken)
    new JsonLocation(inputName, ReaderLocation(offset,input))
  }
}
