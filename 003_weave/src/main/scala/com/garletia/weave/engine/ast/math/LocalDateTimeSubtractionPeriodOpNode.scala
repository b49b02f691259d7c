/*
 * Subtracting a period from a local date-time gives an earlier local date-time, and the
 * period-first subclass reaches it with operands swapped.
 */
package com.garletia.weave.engine.ast.math

import org.threeten.bp.LocalDateTime

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values._

class LocalDateTimeSubtractionPeriodOpNode(lhs: ValueNode, rhs: ValueNode) extends SubtractionOpNode(lhs, rhs) with LocalDateTimeValue {
  /**
   * The result carries the date-time operand's attributes.
   */
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes

  /**
   * Time fields borrow from the date, so 01:00 minus PT2H becomes 23:00 on the previous day.
   */
  override def evaluate(implicit ctx: EvaluationContext): LocalDateTime = lhs.evaluate.minus(rhs.evaluate)
}
