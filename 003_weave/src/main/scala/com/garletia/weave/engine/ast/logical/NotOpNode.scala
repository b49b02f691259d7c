/*
 * Builds a negation node for the expression tree; evaluating it evaluates the single boolean
 * operand in the same context and inverts the result.
 */
package com.garletia.weave.engine.ast.logical

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.coercion.BooleanTypeCoercionNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.BooleanValue

class NotOpNode(lhs: ValueNode with BooleanValue) extends ValueNode with BooleanValue with Product1[ValueNode with BooleanValue] {

  override def evaluate(implicit ctx: EvaluationContext): Boolean = !lhs.evaluate

  /**
   * The only Product1 accessor, exposing the wrapped operand.
   */
  override def _1: ValueNode with BooleanValue = lhs
}

object NotOpNode {
  // Operands that are not already boolean are wrapped in a boolean coercion
  implicit def apply(rhs : ValueNode) : NotOpNode = rhs match {
    case rhsValue:BooleanValue => new NotOpNode(rhsValue)
    // A non-boolean operand is negated only after coercion to a boolean.
    case _ => new NotOpNode(new BooleanTypeCoercionNode(rhs))
  }
}
