/*
 * Answers "is" when the right operand is a trait literal: the trait is evaluated and asked whether
 * it accepts the left operand.
 */
package com.garletia.weave.engine.ast.equality

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.literals.TraitNode

class IsTraitOpNode(lhs: ValueNode, rhs: TraitNode) extends IsOpNode(lhs, rhs) {

  override def evaluate(implicit ctx: EvaluationContext): Boolean = {
    val traitType = rhs.evaluate
    // The trait receives the left node itself, not its evaluated result.
    traitType.accepts(lhs)
  }

}
