/*
 * Turns a local date plus a zone into a zoned date-time at the start of that day in that zone.
 * When midnight falls in a gap, atStartOfDay picks the first valid time of the day.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.values.DateTimeValue
import org.threeten.bp.{LocalDate, ZoneId, ZonedDateTime}

class LocalDateAppendTimeZoneOpNode(lhs: ValueNode, rhs: ValueNode) extends AppendOpNode(lhs, rhs) with DateTimeValue {
  override def evaluate(implicit ctx: EvaluationContext): ZonedDateTime = {
    lhs.evaluate.asInstanceOf[LocalDate].atStartOfDay(rhs.evaluate.asInstanceOf[ZoneId])
  }
}
