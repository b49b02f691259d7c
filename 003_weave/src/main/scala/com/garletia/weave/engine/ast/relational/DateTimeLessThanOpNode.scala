/*
 * Less-than between zoned date-times: both results are cast to ChronoZonedDateTime, and compareTo
 * orders them by instant first, then by local date-time and zone, so a negative result means the
 * left is earlier.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.chrono.ChronoZonedDateTime

class DateTimeLessThanOpNode(lhs: ValueNode, rhs: ValueNode) extends LessThanOpNode(lhs, rhs) {

  override def evaluate(ctx: EvaluationContext): Boolean = lhs.evaluate(ctx).asInstanceOf[ChronoZonedDateTime[_]].compareTo(rhs.evaluate(ctx).asInstanceOf[ChronoZonedDateTime[_]]) < 0
}
