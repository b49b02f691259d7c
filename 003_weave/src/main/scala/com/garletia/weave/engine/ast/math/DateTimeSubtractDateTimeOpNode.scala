/*
 * Subtracting one zoned date-time from another yields the exact Duration between them, typed as a
 * period value.
 */
package com.garletia.weave.engine.ast.math

import org.threeten.bp.temporal.TemporalAmount
import org.threeten.bp.Duration

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values._

class DateTimeSubtractDateTimeOpNode(lhs: ValueNode, rhs: ValueNode) extends SubtractionOpNode(lhs, rhs) with PeriodValue {
  /**
   * Duration.between runs from lhs to rhs, so the result is positive when the right operand is
   * later.
   */
  override def evaluate(implicit ctx: EvaluationContext): TemporalAmount = Duration.between(lhs.evaluate,rhs.evaluate)
}
