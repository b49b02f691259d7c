/*
 * Gives multiplication nodes a shared base that exposes both operands as a Product2 pair, and a
 * factory that chooses the implementation by operand types.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.model.types.NumberType

abstract class MultiplicationOpNode(lhs: ValueNode, rhs : ValueNode) extends ValueNode with Product2[ValueNode, ValueNode] {

  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs
}

object MultiplicationOpNode {
  /**
   * Only a Number-by-Number operand pair is mapped, and it goes to the numeric multiplication
   * node.
   */
  def apply(lhs: ValueNode, rhs: ValueNode): ValueNode = DynamicDispatchNode(Seq(lhs, rhs),
    Seq(NumberType, NumberType) -> classOf[NumberMultiplicationNumberOpNode])
}
