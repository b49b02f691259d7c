/*
 * Lazy view of a JSON object that holds the range of its entries in the location caches, along
 * with the tokens and the input. It builds a JsonObjectSeq over that range only when evaluated.
 */
package com.garletia.weave.reader.json

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.structure.ObjectSeq
import com.garletia.weave.model.values.ObjectValue
import com.garletia.weave.parser.ast.capabilities.location.{Location, LocationCapable}
import com.garletia.weave.reader.xml.{LocationCaches, TokenArray}
import com.garletia.weave.reader.{ReaderLocation, SourceReader}

class JsonObject(startTokenIndex: Int, firstLcIndex: Long, lastLcIndex: Long, tokens: TokenArray, locationCaches: LocationCaches, input: SourceReader, inputName: String, startToken: Array[Long]) extends JsonValue with ObjectValue with LocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): T = {
    // A firstLcIndex of -1 marks an object with no entries, so the shared empty sequence is
    // returned and no seq is built over the caches.
    if (firstLcIndex == -1) {
      ObjectSeq.empty
    } else {
      new JsonObjectSeq(startTokenIndex, firstLcIndex, lastLcIndex, tokens, locationCaches, input, inputName)
    }
  }

  override def materialize(implicit ctx: EvaluationContext): ObjectValue = this

  /**
   * The position comes from the start token's offset, so it points at the object's opening in the
   * input.
   */
  override def location(): Location = {
    val offset = IndexedJsonReaderToken.getOffset(startToken)
    new JsonLocation(inputName, ReaderLocation(offset, input))
  }
}
