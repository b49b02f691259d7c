package com.garletia.weave.engine.ast.math

import org.threeten.bp.temporal.TemporalAmount
import org.threeten.bp.Duration

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values._

class LocalTimeSubtractLocalTimeOpNode(lhs: ValueNode, rhs: ValueNode) extends SubtractionOpNode(lhs, rhs) with PeriodValue {
  /**
   * Duration.between measures from rhs to lhs within one day and never wraps past midnight.
   */
  override def evaluate(implicit ctx: EvaluationContext): TemporalAmount = Duration.between(rhs.evaluate,lhs.evaluate)
}
