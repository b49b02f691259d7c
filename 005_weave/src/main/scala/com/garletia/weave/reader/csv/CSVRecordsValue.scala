/*
 * Exposes CSV records as an array value whose elements are CSVObjectValue objects, one per parsed
 * record. The parser is drained into a sequence once, when the value is built, and each evaluate
 * call returns a new ArraySeq over that sequence.
 */
package com.garletia.weave.reader.csv

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.{ArrayValue, Value}
import com.garletia.weave.reader.csv.parser.StreamingCSVParser

class CSVRecordsValue(parser : StreamingCSVParser) extends ArrayValue with EmptyLocationCapable
{
  // All records are read up front, so every evaluation can iterate them again
  private val records = parser.toSeq
  override def evaluate(implicit ctx: EvaluationContext): T = {
    // A fresh iterator per call keeps separate evaluations from sharing a position.
    val entryIterator = records.iterator
    new ArraySeq {
      override def hasNext: Boolean = entryIterator.hasNext

      override def next(): Value[_] = new CSVObjectValue(entryIterator.next())
    }
  }

  override def materialize(implicit ctx: EvaluationContext): Value[T] = this
}
