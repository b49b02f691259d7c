/*
 * Boolean read from JSON that keeps its source token. It is already fully computed, so
 * materializing returns the same instance.
 */
package com.garletia.weave.module.json.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.values.BooleanValue

class JsonBoolean(val value: Boolean, val token: IndexedJsonReaderToken) extends JsonValue with BooleanValue with EmptyLocationCapable {
  override def evaluate(implicit ctx: EvaluationContext): Boolean = value

  override def materialize(implicit ctx: EvaluationContext): BooleanValue = this
}
