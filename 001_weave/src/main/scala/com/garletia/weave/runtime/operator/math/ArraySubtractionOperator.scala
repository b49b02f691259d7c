/*
 * Removes values from an array: each element of the left array that isSimilarTo the right value is
 * dropped. The remaining elements keep their order and are wrapped in a new ArrayValue.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{AnyType, ArrayType}
import com.garletia.weave.model.values.{ArrayValue, Value}
import com.garletia.weave.model.structure.ArraySeq

object ArraySubtractionOperator extends BinaryOperator {

  override val L = ArrayType

  override val R = AnyType

  /**
   * R is AnyType, so an array on the right is compared whole against each element rather than
   * element by element. For example, [1, 2, 1, 3] - 1 gives [2, 3].
   */
  override def evaluate(leftValue: Value[ArraySeq], rightValue: Value[_], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    val right = rightValue.materialize
    val substracted = leftValue.evaluate.filterNot((v: Value[_]) => v.isSimilarTo(right))
    ArrayValue(substracted)
  }

}
