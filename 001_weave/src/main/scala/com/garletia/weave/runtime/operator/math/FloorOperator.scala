/*
 * Defines the unary floor operation on numbers and registers it under the name "floor".
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{NumberValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator

object FloorNumberOperator extends UnaryOperator {
  override val R = NumberType

  override def evaluate(v: R.V, location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] ={
    val number = v.evaluate
    // Rounds toward negative infinity, so 2.9 becomes 2 and -2.1 becomes -3; the wrapped number is
    // evaluated before rounding.
    NumberValue(number.floor)
  }
}

object FloorOperator {
  val operator : (String, Seq[FloorNumberOperator.type]) = ("floor", Seq(FloorNumberOperator))
}
