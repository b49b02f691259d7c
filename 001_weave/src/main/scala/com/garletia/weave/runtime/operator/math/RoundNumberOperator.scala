/*
 * Rounds a single number to an integral value. The one numeric operand is evaluated and spire's
 * `round` is applied, so 2.7 yields 3.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values._
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator

object RoundNumberOperator extends UnaryOperator {

  override val R = NumberType

  override def evaluate(v: Value[spire.math.Number], location : LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    val number = v.evaluate()
    // The result value is built from the rounded number alone.
    NumberValue(number.round)
  }

}
