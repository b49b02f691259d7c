/*
 * Handles "+" when the left operand is any value and the right operand is an array. The array is
 * evaluated and combined with the left value through ArraySeq's +++ operator. The result is
 * rewrapped as an ArrayValue at the given location.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{AnyType, ArrayType}
import com.garletia.weave.model.values.{ArrayValue, Value}

object AnyAdditionArrayOperator extends BinaryOperator {
  override val L: AnyType.type = AnyType

  override val R = ArrayType

  override def evaluate(leftValue: Value[_], rightValue: Value[ArraySeq], location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // This uses +++ rather than the ++ that ArrayAdditionAnyOperator uses, so the two operand
    // orders go through different ArraySeq methods.
    ArrayValue(rightValue.evaluate +++ leftValue, location)
  }
}
