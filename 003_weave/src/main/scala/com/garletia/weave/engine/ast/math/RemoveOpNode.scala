/*
 * Builds the removal operator as a dispatch on both operands' runtime types, which picks the array
 * or object subclass; the shared base exposes the operands as a pair.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.model.types.{ArrayType, ObjectType}

object RemoveOpNode {
  def apply(lhs: ValueNode, rhs: ValueNode): ValueNode = {
    // Only array-array and object-object pairs are listed here; mixed operand types map to no
    // class.
    DynamicDispatchNode(Seq(lhs, rhs),
      Seq(ArrayType, ArrayType) -> classOf[ArrayRemoveAllArrayOpNode],
      Seq(ObjectType, ObjectType) -> classOf[ObjectRemoveAllObjectOpNode]
    )
  }
}

abstract class RemoveOpNode(lhs: ValueNode, rhs: ValueNode) extends ValueNode with Product2[ValueNode, ValueNode] {

  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs
}
