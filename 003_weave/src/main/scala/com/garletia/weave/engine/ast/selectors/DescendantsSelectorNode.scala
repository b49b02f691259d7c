/*
 * Evaluates one array-typed child and returns the descendants of its value; the companion apply
 * wraps the child in a dynamic dispatch node whose only signature, ArrayType, points to this
 * class.
 */
package com.garletia.weave.engine.ast.selectors

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types.ArrayType
import com.garletia.weave.model.values.ArrayValue

class DescendantsSelectorNode(selectable: ValueNode with ArrayValue) extends ValueNode with Product1[ValueNode] with ArrayValue {

  /**
   * Exposes the child as the sole Product1 element.
   */
  override def _1: ValueNode = selectable

  /**
    * Select elements inside an array
    */
  override def evaluate(implicit ctx: EvaluationContext): T = {
    selectable.evaluate.descendants
  }
}

object DescendantsSelectorNode {
  def apply(selectable: ValueNode): ValueNode = {
    DynamicDispatchNode(Seq(
      selectable // expression
    ), Seq(ArrayType) -> classOf[DescendantsSelectorNode])
  }
}
