/*
 * Less-or-equal on offset times; compareTo orders by UTC equivalent first, then local time, so
 * 10:00+02:00 (08:00 UTC) <= 09:00Z yields true.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.OffsetTime

class TimeLessOrEqualThanOpNode(lhs : ValueNode, rhs : ValueNode) extends LessOrEqualThanOpNode(lhs, rhs) {
  override def evaluate(ctx : EvaluationContext): Boolean = lhs.evaluate(ctx).asInstanceOf[OffsetTime].compareTo(rhs.evaluate(ctx).asInstanceOf[OffsetTime]) <= 0
}
