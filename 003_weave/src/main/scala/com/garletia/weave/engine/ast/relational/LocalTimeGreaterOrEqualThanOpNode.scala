/*
 * Evaluates greater-or-equal for two local times of day, with no offset or zone involved.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.LocalTime

class LocalTimeGreaterOrEqualThanOpNode(lhs : ValueNode,
                                        rhs : ValueNode) extends GreaterOrEqualThanOpNode(lhs, rhs) {

  override def evaluate(implicit ctx : EvaluationContext): Boolean = {
    // The ordering runs within a single day and does not wrap at midnight, so 23:59 >= 00:01 is
    // true.
    lhs.evaluate.asInstanceOf[LocalTime].compareTo(rhs.evaluate.asInstanceOf[LocalTime]) >= 0
  }
}
