/*
 * Less-or-equal on times of day with no wrap-around past midnight: 23:59 <= 00:00 yields false,
 * because 00:00 is the earliest time.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.LocalTime

class LocalTimeLessOrEqualThanOpNode(lhs : ValueNode, rhs : ValueNode) extends LessOrEqualThanOpNode(lhs, rhs) {
  override def evaluate(ctx : EvaluationContext): Boolean = lhs.evaluate(ctx).asInstanceOf[LocalTime].compareTo(rhs.evaluate(ctx).asInstanceOf[LocalTime]) <= 0
}
