/*
 * Builds a boolean expression node that tests whether one string operand begins with another. The
 * companion wraps both operands in string coercion, and the class exposes them as a Product2 pair.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.coercion.StringTypeCoercionNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{BooleanValue, StringValue}

class StartsWithOpNode(lhs : ValueNode with StringValue,
                       rhs : ValueNode with StringValue)
  extends ValueNode with Product2[ValueNode with StringValue, ValueNode with StringValue] with BooleanValue {

  override def _1 : ValueNode with StringValue = lhs

  override def _2 : ValueNode with StringValue = rhs

  override def evaluate(implicit ctx: EvaluationContext) : Boolean = {
    // The left operand is evaluated before the right, in the same context, so an empty right-hand
    // string gives true.
    lhs.evaluate.startsWith(rhs.evaluate)
  }

}

object StartsWithOpNode {

  /**
   * Each operand gets a string coercion node, so that evaluate can treat both sides as strings.
   */
  implicit def apply(lhs : ValueNode, rhs: ValueNode) : StartsWithOpNode = {
    new StartsWithOpNode(StringTypeCoercionNode(lhs), StringTypeCoercionNode(rhs))
  }

}
