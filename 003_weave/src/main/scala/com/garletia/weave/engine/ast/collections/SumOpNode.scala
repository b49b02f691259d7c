/*
 * Sums an array expression into one number: the companion's apply wraps any node in an array
 * coercion, then evaluation folds the elements.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.coercion.ArrayTypeCoercionNode
import com.garletia.weave.model.values.{ArrayValue, NumberValue, AttributesValue}
import com.garletia.weave.model.values.transforming.ValueTransformer._
import spire.math.Number

class SumOpNode(lhs: ValueNode with ArrayValue) extends ValueNode with NumberValue with Product1[ValueNode] {

  override def _1: ValueNode = lhs

  /**
    * Delegates to the attributes of the array being summed.
    */
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes

  override def evaluate(implicit ctx: EvaluationContext): T = {
    val seq = lhs.evaluate(ctx)
    // The fold starts at zero, so an empty array gives 0; each element is turned into a number
    // before adding, so [1, 2, 3] gives 6.
    seq.foldLeft(Number.zero) {
      case (acc, x) => acc + x.to(NumberValueTransformer).evaluate
    }
  }
}

object SumOpNode {
  def apply(lhs : ValueNode ): SumOpNode = new SumOpNode(
    new ArrayTypeCoercionNode(lhs)
  )
}
