/*
 * Wraps a parsed JSON boolean with its packed token array. Evaluating yields the stored flag, and
 * materializing returns this same instance.
 */
package com.garletia.weave.reader.json

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.values.BooleanValue

class JsonBoolean(val value: Boolean, val token: Array[Long]) extends JsonValue with BooleanValue with EmptyLocationCapable {
  override def evaluate(implicit ctx: EvaluationContext): T = value

  override def materialize(implicit ctx: EvaluationContext): BooleanValue = this
}
