/*
 * Pairs a column name with one CSV entry as a key-value pair whose location is the entry's
 * location.
 */
package com.garletia.weave.module.csv.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.KeyValuePair
import com.garletia.weave.model.values.KeyValuePairValue
import com.garletia.weave.module.csv.reader.parser.CSVEntry
import com.garletia.weave.parser.location.Location

class CSVKeyValuePairValue(key: String, value: CSVEntry) extends KeyValuePairValue {
  /**
   * Built once, on the first evaluate, and shared by later calls.
   */
  lazy val kv = KeyValuePair(new CSVKeyValue(key), new CSVStringValue(value))

  override def evaluate(implicit ctx: EvaluationContext): T = kv

  override def location(): Location = value.location

  override def materialize(implicit ctx: EvaluationContext): KeyValuePairValue = this
}
