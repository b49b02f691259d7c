package com.garletia.weave.engine.ast.math

import org.threeten.bp.temporal.{ Temporal, TemporalAmount }
import org.threeten.bp.Duration

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values._

class TimeSubtractTimeOpNode(lhs: ValueNode, rhs: ValueNode) extends SubtractionOpNode(lhs, rhs) with PeriodValue {
  /**
   * Duration.between measures from rhs to lhs, first adjusting lhs to the offset of rhs.
   */
  override def evaluate(implicit ctx: EvaluationContext): TemporalAmount = Duration.between(rhs.evaluate.asInstanceOf[Temporal], lhs.evaluate.asInstanceOf[Temporal])
}
