/*
 * Builds group-by nodes that pair a value with a function, always as an ArrayGroupByOpNode, so
 * non-array inputs are wrapped in a coercion first.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.coercion.ArrayTypeCoercionNode
import com.garletia.weave.engine.ast.functions.FunctionNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values._

abstract class GroupByOpNode(lhs: ValueNode, rhs: FunctionNode) extends ValueNode with ObjectValue with Product2[ValueNode, FunctionNode] {

  /**
   * Product2 exposes the operands positionally, so they can be matched as pairs.
   */
  override def _1: ValueNode = lhs
  override def _2: FunctionNode = rhs

}

object GroupByOpNode {
  /**
   * Being implicit, this also converts a value-function pair where a ValueNode is expected.
   */
  implicit def apply(lhs: ValueNode, rhs: FunctionNode): ValueNode = {
    lhs match {
      // Array inputs skip coercion.
      case arr:ArrayValue => new ArrayGroupByOpNode(arr,rhs)
      // Anything that is not already an array gets coerced to one
      case _ => new ArrayGroupByOpNode(new ArrayTypeCoercionNode(lhs),rhs)
    }
  }
}
