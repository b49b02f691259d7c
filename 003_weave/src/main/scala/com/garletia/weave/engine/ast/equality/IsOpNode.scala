/*
 * Builds the node for the "is" operator. Both operands go to DynamicDispatchNode with two
 * signature pairs: any left with a type right maps to IsTypeOpNode, and any left with a trait
 * right maps to IsTraitOpNode.
 */
package com.garletia.weave.engine.ast.equality

import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types.{AnyType, TraitType, TypeType}
import com.garletia.weave.model.values.BooleanValue

object IsOpNode {
  // Picks the implementation by whether the right operand is a type or a trait
  def apply(lhs:ValueNode, rhs:ValueNode):ValueNode = DynamicDispatchNode(Seq(lhs, rhs),
    Seq(AnyType, TypeType) -> classOf[IsTypeOpNode],
    Seq(AnyType, TraitType) -> classOf[IsTraitOpNode]
  )
}

/**
 * Both subclasses pass their operands here, and _1 and _2 expose them as a Product2 pair.
 */
abstract class IsOpNode(lhs: ValueNode, rhs: ValueNode) extends ValueNode with BooleanValue with Product2[ValueNode, ValueNode] {
  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs
}
