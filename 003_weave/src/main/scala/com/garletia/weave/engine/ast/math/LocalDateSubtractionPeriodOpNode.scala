/*
 * Subtracting a period from a local date gives an earlier local date that keeps the date operand's
 * attributes.
 */
package com.garletia.weave.engine.ast.math

import org.threeten.bp.LocalDate

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values._

class LocalDateSubtractionPeriodOpNode(lhs: ValueNode, rhs: ValueNode) extends SubtractionOpNode(lhs, rhs) with LocalDateValue {
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes

  /**
   * LocalDate.minus clamps month arithmetic, so one month before a 31st lands on the earlier
   * month's last valid day.
   */
  override def evaluate(implicit ctx: EvaluationContext): LocalDate = lhs.evaluate.minus(rhs.evaluate)
}
