/*
 * Less-or-equal on local dates: the left value is cast to LocalDate and compared with the right as
 * a ChronoLocalDate, so equal dates yield true.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.LocalDate
import org.threeten.bp.chrono.ChronoLocalDate

class LocalDateLessOrEqualThanOpNode(lhs : ValueNode, rhs : ValueNode) extends LessOrEqualThanOpNode(lhs, rhs) {
  override def evaluate(ctx : EvaluationContext): Boolean =
    lhs.evaluate(ctx).asInstanceOf[LocalDate].compareTo(rhs.evaluate(ctx).asInstanceOf[ChronoLocalDate]) <= 0
}
