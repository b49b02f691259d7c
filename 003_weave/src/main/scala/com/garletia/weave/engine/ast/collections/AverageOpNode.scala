/*
 * Averages an array expression: the operand is coerced to an array, each element is converted to a
 * number and summed, and the sum is divided by the element count.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.ArrayTypeCoercionNode
import com.garletia.weave.model.values.{ArrayValue, AttributesValue, NumberValue}

class AverageOpNode(lhs: ValueNode with ArrayValue) extends ValueNode with NumberValue with Product1[ValueNode]
{
  override def _1: ValueNode = lhs

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes

  override def evaluate(implicit ctx: EvaluationContext): T = {
    import com.garletia.weave.model.values.transforming.ValueTransformer.NumberValueTransformer
    val seq = lhs.evaluate.toSeq
    val sum = seq.foldLeft(spire.math.Number.zero) {
      case (acc, x) =>
        acc + x.to[NumberValue].evaluate
    }
    // For elements 2, 4 and 9, the sum 15 is divided by the length 3, giving 5.
    sum / spire.math.Number(seq.length)
  }
}

object AverageOpNode {
  /**
   * Because this is implicit, any node can become an average node, and it is always wrapped in
   * array coercion first.
   */
  implicit def apply(lhs: ValueNode): AverageOpNode = {
    new AverageOpNode(new ArrayTypeCoercionNode(lhs))
  }
}
