/*
 * Compares local date-times without any zone; the right operand only needs to be a
 * ChronoLocalDateTime, compared on the timeline first, then by chronology.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.LocalDateTime
import org.threeten.bp.chrono.ChronoLocalDateTime

class LocalDateTimeGreaterThanOpNode(lhs: ValueNode, rhs: ValueNode) extends GreaterThanOpNode(lhs, rhs) {
  override def evaluate(ctx: EvaluationContext): Boolean = {
    lhs.evaluate(ctx).asInstanceOf[LocalDateTime].compareTo(rhs.evaluate(ctx).asInstanceOf[ChronoLocalDateTime[_]]) > 0
  }
}
