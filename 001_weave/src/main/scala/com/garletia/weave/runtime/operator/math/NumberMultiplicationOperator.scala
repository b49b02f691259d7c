/*
 * Multiplies two numbers. Both operands are declared NumberType, each is evaluated to a spire
 * Number, and the product is wrapped in a NumberValue.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator._
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{NumberValue, Value}
import spire.math.Number

object NumberMultiplicationOperator extends BinaryOperator {
  override val L = NumberType
  override val R = NumberType

  override def evaluate(leftValue: Value[Number], rightValue: Value[Number], location:LocationCapable)(implicit ctx: EvaluationContext): Value[_] =
    // The left side is evaluated before the right; for example, 3 and 4 give 12.
    NumberValue(leftValue.evaluate * rightValue.evaluate)
}
