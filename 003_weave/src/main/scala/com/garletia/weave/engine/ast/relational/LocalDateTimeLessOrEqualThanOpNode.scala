/*
 * Less-or-equal on local date-times with no zone or offset, via compareTo; equal wall-clock
 * readings compare as zero, so the result is true.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.LocalDateTime
import org.threeten.bp.chrono.ChronoLocalDateTime

class LocalDateTimeLessOrEqualThanOpNode(lhs : ValueNode, rhs : ValueNode) extends LessOrEqualThanOpNode(lhs, rhs) {
  override def evaluate(ctx : EvaluationContext): Boolean =
    lhs.evaluate(ctx).asInstanceOf[LocalDateTime].compareTo(rhs.evaluate(ctx).asInstanceOf[ChronoLocalDateTime[_]]) <= 0
}
