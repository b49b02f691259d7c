/*
 * Builds the contains operator by handing both operands to DynamicDispatchNode with a table from
 * operand types to node classes. The three variants share an abstract base that yields a boolean
 * and exposes the operands as a Product2.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.model.types.{ArrayType, RegexType, StringType}
import com.garletia.weave.model.values.BooleanValue

object ContainsOpNode {
  def apply(lhs: ValueNode, rhs: ValueNode): ValueNode = {
    // The array entry names only the left operand's type, while both string entries name both.
    DynamicDispatchNode(Seq(lhs, rhs),
      Seq(ArrayType) -> classOf[ArrayContainsOpNode],
      Seq(StringType, StringType) -> classOf[StringContainsStringOpNode],
      Seq(StringType, RegexType) -> classOf[StringContainsRegexOpNode]
    )
  }
}

abstract class ContainsOpNode(lhs: ValueNode, rhs: ValueNode) extends ValueNode with Product2[ValueNode, ValueNode] with BooleanValue {
  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs
}
