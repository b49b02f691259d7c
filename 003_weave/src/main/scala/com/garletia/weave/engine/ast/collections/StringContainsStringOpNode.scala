/*
 * Substring variant of contains for two string operands.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode

class StringContainsStringOpNode(lhs: ValueNode, rhs: ValueNode) extends ContainsOpNode(lhs, rhs) {
  override def evaluate(ctx: EvaluationContext): Boolean = {
    // An empty right string is contained in any left string, so it yields true.
    lhs.evaluate(ctx).contains(rhs.evaluate(ctx))
  }
}
