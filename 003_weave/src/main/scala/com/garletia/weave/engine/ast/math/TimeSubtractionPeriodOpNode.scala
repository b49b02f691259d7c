/*
 * Subtracting a period from an offset time gives an earlier offset time and keeps the time
 * operand's attributes; the period-first subclass reaches it with swapped operands.
 */
package com.garletia.weave.engine.ast.math

import org.threeten.bp.OffsetTime
import org.threeten.bp.temporal.TemporalAmount

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values._

class TimeSubtractionPeriodOpNode(lhs: ValueNode, rhs: ValueNode) extends SubtractionOpNode(lhs, rhs) with TimeValue {
  /**
   * Attributes follow the time operand, not the period.
   */
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes

  /**
   * Both casts require an OffsetTime on the left and a TemporalAmount on the right. The offset is
   * kept unchanged, and a Duration wraps past midnight.
   */
  override def evaluate(implicit ctx: EvaluationContext): OffsetTime = lhs.evaluate.asInstanceOf[OffsetTime].minus(rhs.evaluate.asInstanceOf[TemporalAmount])
}
