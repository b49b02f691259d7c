/*
 * Represents a JSON object lazily, as a start-token position plus a range of location-cache
 * indexes into the shared token array. Nothing is read until evaluate wraps that range in a
 * JsonObjectSeq over the same tokens, caches and input. materialize returns this same instance,
 * and location reports the start token's offset in the input.
 */
package com.garletia.weave.module.json.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ObjectSeq
import com.garletia.weave.model.values.ObjectValue
import com.garletia.weave.module.reader.{ReaderLocation, SourceReader}
import com.garletia.weave.module.xml.reader.{LocationCaches, TokenArray}
import com.garletia.weave.parser.location.{Location, LocationCapable}

class JsonObject(startTokenIndex: Int,
                 firstLcIndex: Long,
                 lastLcIndex: Long,
                 tokens: TokenArray[IndexedJsonReaderToken],
                 locationCaches: LocationCaches,
                 input: SourceReader,
                 inputName: String,
                 startToken: IndexedJsonReaderToken) extends JsonValue with ObjectValue with LocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = {
    // A first index of -1 marks an object with no members, so no sequence over the caches is
    // built.
    if (firstLcIndex == -1) {
      //Empty value
      ObjectSeq.empty
    } else {
      new JsonObjectSeq(startTokenIndex,
        firstLcIndex,
        lastLcIndex,
        tokens,
        locationCaches,
        input,
        inputName)
    }
  }

  override def materialize(implicit ctx: EvaluationContext): ObjectValue = this

  override def location(): Location = new JsonLocation(inputName, ReaderLocation(startToken.offset, input))
}
