/*
 * Evaluates greater-or-equal for two local dates through the date ordering.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.LocalDate
import org.threeten.bp.chrono.ChronoLocalDate

class LocalDateGreaterOrEqualThanOpNode(lhs : ValueNode,
                                        rhs : ValueNode) extends GreaterOrEqualThanOpNode(lhs, rhs) {

  override def evaluate(implicit ctx : EvaluationContext): Boolean = {
    // The right side is cast to ChronoLocalDate because LocalDate.compareTo takes that type; two
    // ISO dates compare by year, then month, then day.
    lhs.evaluate.asInstanceOf[LocalDate].compareTo(rhs.evaluate.asInstanceOf[ChronoLocalDate]) >= 0
  }
}
