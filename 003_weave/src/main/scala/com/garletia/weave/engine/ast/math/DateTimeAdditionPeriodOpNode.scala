/*
 * Adds a period to a ZonedDateTime using threeten's plus, so the zone is carried through
 * unchanged. Attributes come from the left operand only. Either operand evaluating to another type
 * makes its cast throw ClassCastException.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{AttributesValue, DateTimeValue}
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.TemporalAmount

class DateTimeAdditionPeriodOpNode(lhs: ValueNode, rhs: ValueNode) extends AdditionOpNode(lhs, rhs) with DateTimeValue {
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes(ctx)

  override def evaluate(implicit ctx: EvaluationContext): ZonedDateTime = lhs.evaluate.asInstanceOf[ZonedDateTime].plus(rhs.evaluate.asInstanceOf[TemporalAmount])
}
