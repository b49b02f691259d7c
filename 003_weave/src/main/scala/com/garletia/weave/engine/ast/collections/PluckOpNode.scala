/*
 * Gives pluck nodes their common shape and builds them. A node exposes its operands as a Product2
 * pair and takes its attributes from the left operand. The factory always yields an
 * ObjectPluckOpNode, first wrapping any left operand that is not already an object node in a
 * coercion node.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.coercion.ObjectTypeCoercionNode
import com.garletia.weave.engine.ast.functions.FunctionNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{AttributesValue, ObjectValue}

abstract class PluckOpNode(lhs : ValueNode, rhs : FunctionNode) extends ValueNode with Product2[ValueNode, FunctionNode]{
  override def _1: ValueNode = lhs

  override def _2: FunctionNode = rhs

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes
}

object PluckOpNode{
  def apply(lhs : ValueNode, rhs :FunctionNode):ValueNode =
    lhs match {
      case objValue : ValueNode with ObjectValue=> new ObjectPluckOpNode(objValue, rhs)
      case arrValue =>
        // Any other operand is coerced to an object first
        new ObjectPluckOpNode(new ObjectTypeCoercionNode(arrValue), rhs)
    }
}
