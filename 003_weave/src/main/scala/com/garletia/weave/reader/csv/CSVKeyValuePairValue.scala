/*
 * Presents one CSV field with its column name as a key-value pair value whose location is the
 * field's location.
 */
package com.garletia.weave.reader.csv

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.location.Location
import com.garletia.weave.model.structure.KeyValuePair
import com.garletia.weave.model.values._
import com.garletia.weave.reader.csv.parser.CSVEntry

class CSVKeyValuePairValue(key: String, value: CSVEntry) extends KeyValuePairValue {

  /**
   * Built once, on the first evaluate, and reused by later calls.
   */
  lazy val kv: KeyValuePair = new KeyValuePair(new CSVKeyValue(key), new CSVStringValue(value))

  override def evaluate(implicit ctx: EvaluationContext): T = kv

  override def location(): Location = value.location()

  override def materialize(implicit ctx: EvaluationContext): KeyValuePairValue = this
}
