/*
 * Represents a JSON null token: evaluating yields null, and materializing returns this same
 * instance because nothing needs loading.
 */
package com.garletia.weave.reader.json

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.values.NullValue

class JsonNull(val token: Array[Long]) extends JsonValue with NullValue with EmptyLocationCapable {
  override def evaluate(implicit ctx: EvaluationContext): T = null

  override def materialize(implicit ctx: EvaluationContext): NullValue = this
}
