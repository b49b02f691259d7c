/*
 * Evaluates to the largest element of an array operand, comparing elements as numbers under
 * spire's Number ordering; the companion coerces any operand to an array, and attributes pass
 * through from it.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.ArrayTypeCoercionNode
import com.garletia.weave.model.values.transforming.ValueTransformer.NumberValueTransformer
import com.garletia.weave.model.values.{ArrayValue, AttributesValue, NumberValue, Value}
import spire.algebra.Order
import spire.math.Number

class MaxOpNode(lhs: ValueNode with ArrayValue) extends ValueNode with NumberValue with Product1[ValueNode] {

  override def _1: ValueNode = lhs

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes

  /**
   * Each element is converted to a number before comparison, so elements 2, 10 and 7 yield 10.
   */
  override def evaluate(implicit ctx: EvaluationContext): T = {
    lhs.evaluate.map((x: Value) => {
      x.to(NumberValueTransformer).evaluate
    }).max(Order.ordering(Number.NumberAlgebra))
  }
}

object MaxOpNode {
  // Coerces the operand to an array before taking its maximum
  def apply(lhs: ValueNode): MaxOpNode = new MaxOpNode(new ArrayTypeCoercionNode(lhs))
}
