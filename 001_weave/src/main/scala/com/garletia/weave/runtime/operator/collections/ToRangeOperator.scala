/*
 * Builds an inclusive integer range between two numbers, counting down when the start exceeds the
 * end.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{RangeValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator
import spire.math.Number

object ToRangeOperator extends BinaryOperator {

  override val L: NumberType.type = NumberType

  override val R: NumberType.type = NumberType

  override def evaluate(lhs: Value[Number], rhs: Value[Number], location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    // Both bounds become Int before the range is built, so the range always steps by one.
    val startInt = lhs.evaluate.toInt
    val endInt = rhs.evaluate.toInt
    val value = if (startInt <= endInt) {
      startInt to endInt
    } else {
      (startInt to endInt).by(-1)
    }
    RangeValue(value)
  }
}
