/*
 * Builds an order-by node whose concrete class is chosen by the runtime type of the left operand:
 * arrays, ranges or objects, each with its own implementation.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.functions.FunctionNode
import com.garletia.weave.model.types._

object OrderByOpNode {

  import com.garletia.weave.engine.ast.dynamic._

  implicit def apply(lhs: ValueNode, rhs: FunctionNode): ValueNode = {
    DynamicDispatchNode(Seq(lhs, rhs),
      Seq(ArrayType) -> classOf[ArrayOrderByOpNode],
      Seq(RangeType) -> classOf[RangeOrderByOpNode],
      Seq(ObjectType)-> classOf[ObjectOrderByOpNode])
  }

}

/**
 * Product2 exposes the two operands as _1 and _2, so generic code can reach them without knowing
 * the subclass.
 */
abstract class OrderByOpNode(lhs: ValueNode, rhs: FunctionNode) extends ValueNode with Product2[ValueNode, FunctionNode] {

  override def _1: ValueNode = lhs

  override def _2: FunctionNode = rhs
}
