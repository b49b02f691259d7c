/*
 * Joins a local date and a local time into a local date-time with no zone or offset. A date with
 * 10:30 gives that same date at 10:30.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.values.LocalDateTimeValue
import org.threeten.bp.{LocalDate, LocalDateTime, LocalTime}

class LocalDateAppendLocalTimeOpNode(lhs: ValueNode, rhs: ValueNode) extends AppendOpNode(lhs, rhs) with LocalDateTimeValue {
  override def evaluate(implicit ctx: EvaluationContext): LocalDateTime = lhs.evaluate.asInstanceOf[LocalDate].atTime(rhs.evaluate.asInstanceOf[LocalTime])
}
