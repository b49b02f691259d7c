/*
 * Unary operator that averages an array's elements as numbers, registered under the name avg.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{ArrayType, NumberType}
import com.garletia.weave.model.values.{NumberValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator
import com.garletia.weave.runtime.operator.math.DivisionByZeroException
import spire.math.Number

object ArrayAverageOperator extends UnaryOperator {
  override val R = ArrayType
  override def evaluate(value: Value[ArraySeq], location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    val seq = value.evaluate.toSeq
    // An empty array has no average, and this is reported as division by zero at the caller's
    // location.
    if(seq.isEmpty)
      throw new DivisionByZeroException(location.location())
    // Each element is coerced to a number and summed from zero. For example, elements 2, 4 and 9
    // give a sum of 15, and 15 divided by a length of 3 yields 5.
    val sum = seq.foldLeft(Number.zero) {
      case (acc, v) => acc + NumberType.coerce(v).evaluate
    }
    NumberValue(sum / Number(seq.length))
  }
}

object AverageOperator {
  val operator: (String, Seq[UnaryOperator]) = ("avg", Seq(ArrayAverageOperator))
}
