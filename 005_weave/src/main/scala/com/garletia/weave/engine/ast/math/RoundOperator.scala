/*
 * Defines a unary rounding operator for numbers and registers it under the name "round" with that
 * one variant.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.UnaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{NumberValue, Value}
import spire.math.Number

object RoundNumberOperator extends UnaryOperator {
  override val R: NumberType.type = NumberType

  override def evaluate(v: R.V, location : LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    val number: Number = v.evaluate
    // Rounding is done by spire's Number.round, and the result is rewrapped as a NumberValue.
    NumberValue(number.round)
  }
}

object RoundOperator {
  val operator = ("round", Seq(RoundNumberOperator))
}
