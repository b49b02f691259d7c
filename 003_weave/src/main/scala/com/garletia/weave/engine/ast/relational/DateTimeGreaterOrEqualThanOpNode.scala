/*
 * Evaluates greater-or-equal for two zoned date-time operands through their natural ordering.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.chrono.ChronoZonedDateTime

class DateTimeGreaterOrEqualThanOpNode(lhs : ValueNode,
                                       rhs : ValueNode) extends GreaterOrEqualThanOpNode(lhs, rhs) {

  override def evaluate(implicit ctx : EvaluationContext): Boolean = {
    // compareTo checks the instant first and then the local date-time, so 10:00+01:00 counts as
    // greater than 09:00Z even though both mark the same instant.
    lhs.evaluate.asInstanceOf[ChronoZonedDateTime[_]].compareTo(rhs.evaluate.asInstanceOf[ChronoZonedDateTime[_]]) >= 0
  }
}
