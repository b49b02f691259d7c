/*
 * Defines a unary square-root operator for numbers and registers it under the name "sqrt" with
 * that one variant.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.UnaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{NumberValue, Value}
import spire.math.Number

object SqrtNumberOperator extends UnaryOperator {
  override val R: NumberType.type = NumberType

  override def evaluate(r: R.V, location : LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    val base: Number = r.evaluate
    // The square root is taken as a power with exponent 0.5, for example base 16 gives 16^0.5 = 4.
    // The exponent is built from a Double.
    val expo: Number = Number(0.5D)
    NumberValue(base.pow(expo))
  }
}

object SqrtOperator {
  val operator = ("sqrt", Seq(SqrtNumberOperator))
}
