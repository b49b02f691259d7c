/*
 * Places a local date-time in a zone without shifting its wall-clock time. atZone moves a time in
 * a gap forward and resolves an overlap with the earlier offset.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.values.DateTimeValue
import org.threeten.bp.{LocalDateTime, ZoneId, ZonedDateTime}

class LocalDateTimeAppendTimeZoneOpNode(lhs: ValueNode, rhs: ValueNode) extends AppendOpNode(lhs, rhs) with DateTimeValue {
  override def evaluate(implicit ctx: EvaluationContext): ZonedDateTime = {
    lhs.evaluate.asInstanceOf[LocalDateTime].atZone(rhs.evaluate.asInstanceOf[ZoneId])
  }
}
