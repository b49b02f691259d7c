/*
 * Exposes CSV records as an array value that pulls them one at a time from a StreamingCSVParser
 * and wraps each in a CSVObjectValue.
 */
package com.garletia.weave.module.csv.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.{ArrayValue, Value}
import com.garletia.weave.module.csv.reader.parser.StreamingCSVParser

class StreamingCSVRecordsValue(parser: StreamingCSVParser) extends ArrayValue with EmptyLocationCapable {
  // Records are pulled straight from the shared parser, so they can be consumed only once
  override def evaluate(implicit ctx: EvaluationContext): T = {
    new ArraySeq {
      override def hasNext: Boolean = {
        // Both hasNext and next delegate to the parser, so every ArraySeq returned by evaluate
        // shares its single read position.
        parser.hasNext
      }

      override def next(): Value[_] = new CSVObjectValue(parser.next())
    }
  }

  override def materialize(implicit ctx: EvaluationContext): Value[T] = this
}
