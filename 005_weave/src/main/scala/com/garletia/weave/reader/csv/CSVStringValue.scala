/*
 * Exposes one parsed CSV entry as a string value that evaluates to the entry's text and reports
 * the entry's location; materializing returns the same instance.
 */
package com.garletia.weave.reader.csv

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.values.StringValue
import com.garletia.weave.parser.ast.capabilities.location.Location
import com.garletia.weave.reader.csv.parser.CSVEntry

class CSVStringValue(value : CSVEntry) extends StringValue {
  override def evaluate(implicit ctx: EvaluationContext): String = value.value

  override def location(): Location = value.location

  override def materialize(implicit ctx: EvaluationContext): StringValue = this
}
