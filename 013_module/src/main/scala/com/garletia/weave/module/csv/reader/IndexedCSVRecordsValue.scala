/*
 * Exposes CSV records as an array value that looks each record up by position in an
 * IndexedCSVParser instead of streaming it. Each evaluate call returns an ArraySeq with its own
 * counter starting at zero, so the records can be walked repeatedly.
 */
package com.garletia.weave.module.csv.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.{ArrayValue, Value}
import com.garletia.weave.module.csv.reader.parser.IndexedCSVParser

class IndexedCSVRecordsValue(indexedParser: IndexedCSVParser) extends ArrayValue with EmptyLocationCapable {
  override def evaluate(implicit ctx: EvaluationContext): T = {
    // Each evaluation walks the indexed records from the first one
    var index = 0
    new ArraySeq {
      // Iteration ends at the first index the parser lacks; with records 0 to 2, index 3 ends it.
      override def hasNext: Boolean = indexedParser.contains(index)

      override def next(): Value[_] = {
        val result = new CSVObjectValue(indexedParser.get(index))
        index = index + 1
        result
      }
    }
  }

  override def materialize(implicit ctx: EvaluationContext): Value[T] = this
}
