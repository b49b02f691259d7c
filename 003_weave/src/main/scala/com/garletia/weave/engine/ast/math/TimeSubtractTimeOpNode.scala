package com.garletia.weave.engine.ast.math

import org.threeten.bp.temporal.TemporalAmount
import org.threeten.bp.Duration

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values._

class TimeSubtractTimeOpNode(lhs: ValueNode, rhs: ValueNode) extends SubtractionOpNode(lhs, rhs) with PeriodValue {
  /**
   * Duration.between measures from lhs to rhs, first adjusting rhs to the offset of lhs.
   */
  override def evaluate(implicit ctx: EvaluationContext): TemporalAmount = Duration.between(lhs.evaluate,rhs.evaluate)
}
