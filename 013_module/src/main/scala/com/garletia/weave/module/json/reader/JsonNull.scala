/*
 * Null read from JSON that keeps its source token. It evaluates to null and, needing no further
 * work, materializes to itself.
 */
package com.garletia.weave.module.json.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.values.NullValue

class JsonNull(val token: IndexedJsonReaderToken) extends JsonValue with NullValue with EmptyLocationCapable {
  override def evaluate(implicit ctx: EvaluationContext): Null = null

  override def materialize(implicit ctx: EvaluationContext): NullValue = this
}
