/*
 * Evaluates greater-or-equal for two UTC offsets through ZoneOffset's own ordering.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.ZoneOffset

class TimeZoneGreaterOrEqualThanOpNode(lhs : ValueNode,
                                       rhs : ValueNode) extends GreaterOrEqualThanOpNode(lhs, rhs) {

  override def evaluate(implicit ctx : EvaluationContext): Boolean = {
    // ZoneOffset sorts in descending order of its offset from UTC, so +02:00 >= +01:00 is false
    // and -05:00 >= +01:00 is true.
    lhs.evaluate.asInstanceOf[ZoneOffset].compareTo(rhs.evaluate.asInstanceOf[ZoneOffset]) >= 0
  }
}
