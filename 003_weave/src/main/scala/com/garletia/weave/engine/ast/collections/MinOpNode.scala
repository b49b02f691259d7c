package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.ArrayTypeCoercionNode
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.{ArrayValue, AttributesValue, NumberValue}
import com.garletia.weave.model.values.transforming.ValueTransformer
import spire.algebra.Order
import spire.math.Number

/**
  * The `min` operator takes a flat sequence of numbers and returns the smallest one.
  *
  * @param lhs Any node that returns or can be casted to a flat sequence of numbers
  */
class MinOpNode(lhs: ValueNode with ArrayValue) extends ValueNode with NumberValue with Product1[ValueNode] {

  override def _1: ValueNode = lhs

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes

  override def evaluate(implicit ctx: EvaluationContext): T = {
    lhs.evaluate.asInstanceOf[ArraySeq].map({ x =>
      // Each element is coerced to a number first, so min compares values by spire Number order.
      x.to(ValueTransformer.NumberValueTransformer).evaluate
    }).min(Order.ordering(Number.NumberAlgebra))
  }
}

object MinOpNode {
  /**
   * Wraps any node in an array coercion so the ArraySeq cast in evaluate holds; being implicit, a
   * plain ValueNode converts to a MinOpNode wherever one is expected.
   */
  implicit def apply(lhs: ValueNode): MinOpNode = new MinOpNode(new ArrayTypeCoercionNode(lhs))
}
