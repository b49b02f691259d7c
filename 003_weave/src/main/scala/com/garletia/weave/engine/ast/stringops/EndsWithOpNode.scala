/*
 * Declares the common parent of the suffix-test nodes and a factory that passes both operands to
 * DynamicDispatchNode with three operand-type pairs, each mapped to a node class.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.model.types.{AnyType, StringType}
import com.garletia.weave.model.values.BooleanValue

abstract class EndsWithOpNode(lhs : ValueNode, rhs : ValueNode) extends ValueNode with Product2[ValueNode, ValueNode] with BooleanValue {
  def _1: ValueNode = lhs

  def _2: ValueNode = rhs
}

object EndsWithOpNode {
  /**
   * No pair in this table lists AnyType on both sides.
   */
  def apply(lhs: ValueNode, rhs: ValueNode): ValueNode = DynamicDispatchNode(Seq(lhs, rhs),
    Seq(StringType, StringType) -> classOf[StringEndsWithStringOpNode],
    Seq(AnyType, StringType) -> classOf[AnyEndsWithStringOpNode],
    Seq(StringType, AnyType) -> classOf[StringEndsWithAnyOpNode]
  )
}
