/*
 * Base for reduce nodes that exposes its two operands as a Product2 pair, with a factory that
 * builds an ArrayReduceOpNode in both branches.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.coercion.ArrayTypeCoercionNode
import com.garletia.weave.engine.ast.functions.FunctionNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.ArrayValue

abstract class ReduceOpNode(lhs : ValueNode, rhs : FunctionNode) extends ValueNode with Product2[ValueNode, FunctionNode]
{
  override def _1: ValueNode = lhs

  override def _2: FunctionNode = rhs
}

object ReduceOpNode
{
  def apply(lhs : ValueNode, rhs : FunctionNode): ValueNode =
  {
    if (lhs.isInstanceOf[ArrayValue])
    {
      new ArrayReduceOpNode(lhs, rhs)
    }
    else
    {
      // A left operand that is not already an ArrayValue is wrapped in an ArrayTypeCoercionNode
      // first.
      new ArrayReduceOpNode(new ArrayTypeCoercionNode(lhs), rhs)
    }
  }
}
