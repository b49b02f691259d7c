/*
 * Pairs a JSON key with its value as a key-value pair value located at the key, building the
 * KeyValuePair once when first evaluated.
 */
package com.garletia.weave.reader.json

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.location.Location
import com.garletia.weave.model.structure.KeyValuePair
import com.garletia.weave.model.values.KeyValuePairValue

class JsonKeyValuePair(key: JsonKey, value: JsonValue) extends JsonValue
  with KeyValuePairValue {

  lazy val kv = new KeyValuePair(key, value)

  override def evaluate(implicit ctx: EvaluationContext): T = kv

  override def materialize(implicit ctx: EvaluationContext): KeyValuePairValue = this

  override def location(): Location = key.location()
}
