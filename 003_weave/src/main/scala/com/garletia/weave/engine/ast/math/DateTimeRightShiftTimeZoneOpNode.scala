/*
 * Evaluates `dateTime >> zone` by moving the left date-time into the right operand's zone while
 * keeping the same instant.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{AttributesValue, DateTimeValue}
import org.threeten.bp.{ZoneId, ZonedDateTime}

class DateTimeRightShiftTimeZoneOpNode(lhs: ValueNode, rhs: ValueNode) extends RightShiftOpNode(lhs, rhs) with DateTimeValue {
  /**
   * Attributes come from the left operand, because the result is that same date-time with a new
   * zone.
   */
  override def attributes(ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes(ctx)

  /**
   * Example: 10:00Z shifted to +02:00 yields 12:00+02:00. The casts require the operands to
   * evaluate to ZonedDateTime and ZoneId.
   */
  override def evaluate(implicit ctx: EvaluationContext): ZonedDateTime = lhs.evaluate.asInstanceOf[ZonedDateTime].withZoneSameInstant(rhs.evaluate.asInstanceOf[ZoneId])
}
