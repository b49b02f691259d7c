/*
 * Provides a one-argument function that rounds a number up to an integer, exposed through a
 * sequence holding only this numeric variant.
 */
package com.garletia.weave.module.core.functions.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{ NumberValue, Value }
import com.garletia.weave.module.core.functions.UnaryFunctionValue
import spire.math.Number

object CeilNumberFunctionValue extends UnaryFunctionValue {

  override val R = NumberType

  override def evaluate(v: R.V)(implicit executionContext: EvaluationContext): Value[_] = {
    val number: Number = v.evaluate
    // Ceil rounds toward positive infinity, so 2.1 gives 3 while -2.1 gives -2.
    NumberValue(number.ceil)
  }

}

object CeilFunctionValue {
  val value = Seq(CeilNumberFunctionValue)
}
