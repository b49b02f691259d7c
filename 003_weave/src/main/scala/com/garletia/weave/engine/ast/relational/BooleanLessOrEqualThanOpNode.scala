/*
 * Less-or-equal on two booleans by Scala's Boolean ordering, where false sorts before true, so
 * only true <= false yields false.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode

class BooleanLessOrEqualThanOpNode(lhs : ValueNode, rhs : ValueNode) extends LessOrEqualThanOpNode(lhs, rhs) {
  override def evaluate(ctx : EvaluationContext): Boolean = lhs.evaluate(ctx).asInstanceOf[Boolean] <= rhs.evaluate(ctx).asInstanceOf[Boolean]
}
