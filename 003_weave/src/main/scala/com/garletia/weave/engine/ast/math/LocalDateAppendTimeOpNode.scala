/*
 * Combines a local date with an offset time into a zoned date-time. atTime yields an
 * OffsetDateTime, and toZonedDateTime uses its fixed offset as the zone, so 10:00+02:00 stays at
 * +02:00.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.values.DateTimeValue
import org.threeten.bp.{LocalDate, OffsetTime, ZonedDateTime}

class LocalDateAppendTimeOpNode(lhs: ValueNode, rhs: ValueNode) extends AppendOpNode(lhs, rhs) with DateTimeValue {
  override def evaluate(implicit ctx: EvaluationContext): ZonedDateTime = {
    lhs.evaluate.asInstanceOf[LocalDate].atTime(rhs.evaluate.asInstanceOf[OffsetTime]).toZonedDateTime
  }
}
