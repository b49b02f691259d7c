/*
 * Divides the left number by the right one and wraps the quotient as a NumberValue tagged with the
 * operator's location.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import spire.math._
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{NumberValue, Value}

object NumberDivisionOperator extends BinaryOperator {
  override val L = NumberType
  override val R = NumberType

  override def evaluate(leftValue: Value[Number], rightValue: Value[Number], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    try {
      NumberValue(leftValue.evaluate / rightValue.evaluate, location)
    } catch {
      // An IllegalArgumentException from the division is reported as a DivisionByZeroException at
      // the operator's location rather than escaping as a raw library error.
      case _: IllegalArgumentException =>
        throw new DivisionByZeroException(location.location)
    }
  }

}
