/*
 * Adds two numbers. Both operands are evaluated to spire Number values and summed with Number's
 * own +, and the sum is wrapped as a NumberValue at the expression's location. A single operator
 * serves both orders because both sides share NumberType.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{NumberValue, Value}
import spire.math.Number

object NumberAdditionOperator extends BinaryOperator {

  override val L = NumberType

  override val R = NumberType

  override def evaluate(leftValue: Value[Number], rightValue: Value[Number], location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    NumberValue(leftValue.evaluate + rightValue.evaluate,location)
  }
}
