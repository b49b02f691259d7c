/*
 * Base class for division nodes, exposing its two operands as a Product2, plus a factory that
 * wraps the operands in a DynamicDispatchNode.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types.NumberType

abstract class DivisionOpNode(lhs : ValueNode, rhs: ValueNode) extends ValueNode with Product2[ValueNode, ValueNode]{

  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs
}

object DivisionOpNode {
  def apply(lhs : ValueNode, rhs: ValueNode): ValueNode = {
    // Only one type pair is registered: two NumberType operands select NumberDivisionNumberOpNode.
    DynamicDispatchNode(Seq(lhs, rhs),
        Seq(NumberType, NumberType) -> {classOf[NumberDivisionNumberOpNode]}
        )
    }
}
