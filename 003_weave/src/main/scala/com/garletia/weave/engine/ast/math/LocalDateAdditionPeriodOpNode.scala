/*
 * Adds a TemporalAmount to a LocalDate. threeten clamps the day of month, so one month added to a
 * 31st lands on the last valid day of a shorter month. Attributes are copied from the date
 * operand.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{AttributesValue, LocalDateValue}
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.TemporalAmount

class LocalDateAdditionPeriodOpNode(lhs: ValueNode, rhs: ValueNode) extends AdditionOpNode(lhs, rhs) with LocalDateValue {
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes(ctx)

  override def evaluate(implicit ctx: EvaluationContext): LocalDate = lhs.evaluate.asInstanceOf[LocalDate].plus(rhs.evaluate.asInstanceOf[TemporalAmount])
}
