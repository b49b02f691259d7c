/*
 * Exposes one CSV entry's text as a string value that keeps the entry's location.
 */
package com.garletia.weave.module.csv.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.StringValue
import com.garletia.weave.module.csv.reader.parser.CSVEntry
import com.garletia.weave.parser.location.Location

class CSVStringValue(value: CSVEntry) extends StringValue {
  /**
   * Returns the entry's text on each evaluate; materialize returns this same object.
   */
  override def evaluate(implicit ctx: EvaluationContext): T = value.value

  override def location(): Location = value.location

  override def materialize(implicit ctx: EvaluationContext): StringValue = this
}
