/*
 * Subtracting a period from a zoned date-time gives an earlier zoned date-time; the period-first
 * subclass reuses it with operands swapped.
 */
package com.garletia.weave.engine.ast.math

import org.threeten.bp.ZonedDateTime

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values._

class DateTimeSubtractionPeriodOpNode(lhs: ValueNode, rhs: ValueNode) extends SubtractionOpNode(lhs, rhs) with DateTimeValue {
  /**
   * Attributes come from the date-time operand, never from the period.
   */
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes

  /**
   * ZonedDateTime.minus applies the amount within the value's own zone.
   */
  override def evaluate(implicit ctx: EvaluationContext): ZonedDateTime = lhs.evaluate.minus(rhs.evaluate)
}
