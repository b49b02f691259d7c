/*
 * Less-than between local date-times: the left result is cast to LocalDateTime and the right to
 * ChronoLocalDateTime, and compareTo orders by date and then time of day, so negative means the
 * left is earlier.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp._
import org.threeten.bp.chrono.ChronoLocalDateTime

class LocalDateTimeLessThanOpNode(lhs: ValueNode, rhs: ValueNode) extends LessThanOpNode(lhs, rhs) {

  override def evaluate(ctx: EvaluationContext): Boolean = lhs.evaluate(ctx).asInstanceOf[LocalDateTime].compareTo(rhs.evaluate(ctx).asInstanceOf[ChronoLocalDateTime[_]]) < 0
}
