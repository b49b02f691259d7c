/*
 * Evaluates greater-or-equal for two local date-times with no zone attached, comparing the date
 * first and then the time of day.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.LocalDateTime
import org.threeten.bp.chrono.ChronoLocalDateTime

class LocalDateTimeGreaterOrEqualThanOpNode(lhs : ValueNode,
                                            rhs : ValueNode) extends GreaterOrEqualThanOpNode(lhs, rhs) {

  override def evaluate(implicit ctx : EvaluationContext): Boolean = {
    // The right side is cast to ChronoLocalDateTime because LocalDateTime.compareTo takes that
    // type.
    lhs.evaluate.asInstanceOf[LocalDateTime].compareTo(rhs.evaluate.asInstanceOf[ChronoLocalDateTime[_]]) >= 0
  }
}
