/*
 * Provides a one-argument function that takes a number and returns its absolute value, exposed
 * through a sequence holding only this numeric variant.
 */
package com.garletia.weave.module.core.functions.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{ NumberValue, Value }
import com.garletia.weave.module.core.functions.UnaryFunctionValue
import spire.math.Number

object AbsNumberFunctionValue extends UnaryFunctionValue {

  override val R = NumberType

  override def evaluate(v: R.V)(implicit executionContext: EvaluationContext): Value[_] = {
    val number: Number = v.evaluate
    // The result is wrapped back into a NumberValue; for example, -3.5 yields 3.5 and 0 stays 0.
    NumberValue(number.abs)
  }

}

object AbsFunctionValue {
  val value = Seq(AbsNumberFunctionValue)
}
