/*
 * Array membership test: true when any left element is similar to the right operand.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode

class ArrayContainsOpNode(lhs: ValueNode, rhs: ValueNode) extends ContainsOpNode(lhs, rhs) {
  override def evaluate(ctx: EvaluationContext): Boolean = {
    // Evaluated once here, not once per element.
    val mrhs = rhs.materialize(ctx)
    lhs.evaluate(ctx).exists(_.isSimilarTo(mrhs)(ctx))
  }
}
