/*
 * Wraps a parsed JSON key and its value as a key-value pair value that builds its pair only once.
 */
package com.garletia.weave.module.json.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.structure.KeyValuePair
import com.garletia.weave.model.values.{KeyValuePairValue, Value}

class JsonKeyValuePair(key: JsonKey, value: Value[_]) extends JsonValue with KeyValuePairValue with EmptyLocationCapable {

  /**
   * Created on the first evaluate call and reused by every later one.
   */
  lazy val kv = new KeyValuePair(key, value)

  override def evaluate(implicit ctx: EvaluationContext): T = kv

  override def materialize(implicit ctx: EvaluationContext): KeyValuePairValue = this
}
