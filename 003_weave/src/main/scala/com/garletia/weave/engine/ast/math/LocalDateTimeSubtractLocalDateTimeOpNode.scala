/*
 * Subtracting two local date-times yields the exact Duration between them as a period value.
 */
package com.garletia.weave.engine.ast.math

import org.threeten.bp.temporal.TemporalAmount
import org.threeten.bp.Duration

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values._

class LocalDateTimeSubtractLocalDateTimeOpNode(lhs: ValueNode, rhs: ValueNode) extends SubtractionOpNode(lhs, rhs) with PeriodValue {
  /**
   * Duration.between runs from lhs to rhs, so the result is negative when the left operand is
   * later.
   */
  override def evaluate(implicit ctx: EvaluationContext): TemporalAmount = Duration.between(lhs.evaluate,rhs.evaluate)
}
