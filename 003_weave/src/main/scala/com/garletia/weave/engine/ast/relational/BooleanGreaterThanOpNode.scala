/*
 * Boolean greater-than; with false ordered below true, it yields true only when the left operand
 * is true and the right is false.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode

class BooleanGreaterThanOpNode(lhs: ValueNode, rhs: ValueNode) extends GreaterThanOpNode(lhs, rhs) {
  override def evaluate(ctx: EvaluationContext): Boolean = {
    // Both operands must already be Booleans; the cast throws otherwise.
    lhs.evaluate(ctx).asInstanceOf[Boolean] > rhs.evaluate(ctx).asInstanceOf[Boolean]
  }
}
