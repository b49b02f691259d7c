package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.UnaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{NumberValue, Value}
import spire.math.Number

object AbsNumberOperator extends UnaryOperator {
  override val R = NumberType

  override def evaluate(v: Value[Number])(implicit location: LocationCapable, executionContext: EvaluationContext): Value[Number] = {
    // Forces the operand's value before taking its magnitude.
    val number = v.evaluate
    // Only the sign is dropped, so -3.5 becomes 3.5 and 7 stays 7.
    NumberValue(number.abs)
  }
}
