/*
 * Presents a JSON array held in an indexed token stream as an array value whose elements are read
 * lazily. The array's children occupy a contiguous run of location-cache entries, firstLcIndex
 * through lastLcIndex, at the cache level one below the array's own. Each entry gives a token
 * index, from which a JsonValue is built on demand.
 */
package com.garletia.weave.module.json.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.{ArrayValue, Value}
import com.garletia.weave.module.reader.{ReaderLocation, SourceReader}
import com.garletia.weave.module.xml.reader.{LocationCaches, TokenArray, TokenHelpers}
import com.garletia.weave.parser.location.{Location, LocationCapable}

class JsonArray(startTokenIndex: Int,
                firstLcIndex: Long,
                lastLcIndex: Long,
                tokens: TokenArray[IndexedJsonReaderToken],
                locationCaches: LocationCaches,
                input: SourceReader,
                inputName: String,
                startToken: IndexedJsonReaderToken) extends JsonValue with ArrayValue with LocationCapable
{

  private val depth = tokens(startTokenIndex).depth
  /**
   * The array's cache level is its token depth minus one, so its children are read from level
   * cacheLevel + 1.
   */
  private val cacheLevel = depth - 1

  override def evaluate(implicit ctx: EvaluationContext) : T = {
    // A firstLcIndex of -1 marks an array with no elements, so no cache entry is read.
    if(firstLcIndex == -1)
    {
      ArraySeq.empty
    }
    else
    {
      new ArraySeq {
        // The cursor starts one before the first entry because next() increments before reading.
        // For example, first 4 and last 6 yield entries 4, 5 and 6.
        private var lcCursor = firstLcIndex - 1

        override def next(): Value[_] = {
          lcCursor += 1
          val childrenLC = locationCaches(cacheLevel + 1)
          val lcEntry = childrenLC(lcCursor)
          val tokenIndex = TokenHelpers.LocationCacheEntryWrapper(lcEntry).getTokenIndex
          val token = tokens(tokenIndex)
          val isStartToken = token.tokenType == JsonTokenType.ObjectStart || token.tokenType == JsonTokenType.ArrayStart
          // only nested objects and arrays carry their location cache index
          val value = JsonValue(
            tokenIndex,
            tokens,
            locationCaches,
            input,
            if (isStartToken) Some(lcCursor) else None,
            inputName
          )
          value
        }

        // lastLcIndex is inclusive, so iteration stops once the cursor has reached it.
        override def hasNext: Boolean = lcCursor < lastLcIndex
      }
    }
  }

  override def materialize(implicit ctx: EvaluationContext): ArrayValue = this

  /**
    * @return the representation of the location of the node
    */
  override def location(): Location = {
    // The location is derived from the start token's offset into the source input.
    new JsonLocation(inputName, ReaderLocation(startToken.offset, input))
  }
}
