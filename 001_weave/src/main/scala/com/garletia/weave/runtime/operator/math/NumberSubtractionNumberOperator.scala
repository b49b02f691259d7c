/*
 * Subtracts one number from another using spire's Number type and wraps the difference in a
 * NumberValue.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{NumberValue, Value}
import spire.math.Number

object NumberSubtractionNumberOperator extends BinaryOperator {

  override val L = NumberType

  override val R = NumberType

  /**
   * The left operand is the minuend, so 5 - 7.5 evaluates to -2.5. Mixed integer and decimal
   * operands are handled by spire's Number.
   */
  override def evaluate(leftValue: Value[Number], rightValue: Value[Number], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    NumberValue(leftValue.evaluate - rightValue.evaluate)
  }

}
