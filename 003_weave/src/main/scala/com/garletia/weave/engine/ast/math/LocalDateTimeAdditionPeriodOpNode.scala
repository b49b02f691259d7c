/*
 * Adds a TemporalAmount to a LocalDateTime with threeten's plus, and the result is a
 * LocalDateTime. Both casts throw ClassCastException on mismatched runtime values. Attributes are
 * taken from the left (date-time) operand, not the period.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{AttributesValue, LocalDateTimeValue}
import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.TemporalAmount

class LocalDateTimeAdditionPeriodOpNode(lhs: ValueNode, rhs: ValueNode) extends AdditionOpNode(lhs, rhs) with LocalDateTimeValue {
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes(ctx)

  override def evaluate(implicit ctx: EvaluationContext): LocalDateTime = lhs.evaluate.asInstanceOf[LocalDateTime].plus(rhs.evaluate.asInstanceOf[TemporalAmount])
}
