/*
 * Wraps a fixed LocalTime as a literal node that evaluates to that time and serves as its own
 * value.
 */
package com.garletia.weave.engine.ast.literals

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{LocalTimeValue, Value}
import org.threeten.bp.LocalTime

class LocalTimeNode(time: LocalTime) extends ValueNode with LocalTimeValue {
  override def evaluate(ctx: EvaluationContext): LocalTime = time

  /**
   * Returns the node itself, since it already is a LocalTimeValue.
   */
  override def materialize(ctx: EvaluationContext): Value = this
}
