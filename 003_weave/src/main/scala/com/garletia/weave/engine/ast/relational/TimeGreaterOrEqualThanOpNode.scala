/*
 * Evaluates greater-or-equal for two times of day that carry a UTC offset.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.OffsetTime

class TimeGreaterOrEqualThanOpNode(lhs : ValueNode,
                                   rhs : ValueNode) extends GreaterOrEqualThanOpNode(lhs, rhs) {

  override def evaluate(implicit ctx : EvaluationContext): Boolean = {
    // OffsetTime compares the UTC-equivalent time first, so 10:00+02:00 (08:00 UTC) >= 09:00+00:00
    // is false.
    lhs.evaluate.asInstanceOf[OffsetTime].compareTo(rhs.evaluate.asInstanceOf[OffsetTime]) >= 0
  }
}
