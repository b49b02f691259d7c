/*
 * Defines the unary ceil operation on numbers and registers it under the name "ceil".
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{NumberValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator

object CeilNumberOperator extends UnaryOperator {
  override val R = NumberType

  override def evaluate(v: R.V, location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] ={
    val number = v.evaluate
    // Rounds toward positive infinity, so 2.1 becomes 3 and -2.5 becomes -2; the number is
    // evaluated first and the result is wrapped again.
    NumberValue(number.ceil)
  }
}

object CeilOperator {
  val operator : (String, Seq[CeilNumberOperator.type]) = ("ceil", Seq(CeilNumberOperator))
}
