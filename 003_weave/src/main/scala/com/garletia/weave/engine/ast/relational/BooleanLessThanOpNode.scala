/*
 * Boolean less-than that casts both results to Boolean and uses Scala's Boolean ordering, where
 * false precedes true, so only false < true yields true.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode

class BooleanLessThanOpNode(lhs: ValueNode, rhs: ValueNode) extends LessThanOpNode(lhs, rhs) {

  override def evaluate(ctx: EvaluationContext): Boolean = lhs.evaluate(ctx).asInstanceOf[Boolean] < rhs.evaluate(ctx).asInstanceOf[Boolean]
}
