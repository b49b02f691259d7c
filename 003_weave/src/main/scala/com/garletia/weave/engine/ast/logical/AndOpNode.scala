/*
 * Builds a boolean AND node over two boolean-typed operands, with the companion's apply coercing
 * any other operand before construction, and evaluation combines both operands' evaluated
 * booleans.
 */
package com.garletia.weave.engine.ast.logical

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.BooleanTypeCoercionNode
import com.garletia.weave.model.values.BooleanValue

/**
 * Product2 exposes the left and right operands as _1 and _2.
 */
class AndOpNode(lhs : ValueNode with BooleanValue, rhs : ValueNode with BooleanValue) extends ValueNode with BooleanValue with Product2[ValueNode with BooleanValue, ValueNode with BooleanValue] {
  override def _1: ValueNode with BooleanValue = lhs

  override def _2: ValueNode with BooleanValue = rhs

  /**
   * Scala's && short-circuits, so rhs is never evaluated when lhs yields false.
   */
  override def evaluate(implicit ctx: EvaluationContext): Boolean = lhs.evaluate && rhs.evaluate
}

object AndOpNode {

  // Operands that are not boolean values are wrapped in a coercion node
  implicit def apply(lhs : ValueNode, rhs : ValueNode) : AndOpNode = {
    val newRhs = rhs match {
      case rhsNode : BooleanValue => rhsNode
      case _ => new BooleanTypeCoercionNode(rhs)
    }
    val newLhs = lhs match {
      case lhsNode : BooleanValue => lhsNode
      case _ => new BooleanTypeCoercionNode(lhs)
    }
    new AndOpNode(newLhs, newRhs)
  }

}
