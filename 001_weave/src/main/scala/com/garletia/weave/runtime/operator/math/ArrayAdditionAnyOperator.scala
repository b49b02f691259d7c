/*
 * Handles "+" with an array on the left and any value on the right. The left array is evaluated
 * and joined to the right value with ArraySeq's ++. The result becomes a new ArrayValue carrying
 * the expression's location.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{AnyType, ArrayType}
import com.garletia.weave.model.values.{ArrayValue, Value}

object ArrayAdditionAnyOperator extends BinaryOperator {
  override val L: ArrayType.type = ArrayType

  override val R: AnyType.type = AnyType

  override def evaluate(leftValue: Value[ArraySeq], rightValue: Value[_], location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The right operand goes to ++ as a Value and is not evaluated first.
    ArrayValue(leftValue.evaluate ++ rightValue, location)
  }
}
