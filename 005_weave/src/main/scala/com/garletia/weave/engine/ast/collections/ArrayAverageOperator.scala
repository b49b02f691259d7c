/*
 * Averages an array: each element is coerced to a number and summed, then the sum is divided by
 * the count, so [2, 4, 9] gives 15 / 3 = 5.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.math.DivisionByZeroException
import com.garletia.weave.engine.ast.UnaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{ArrayType, NumberType}
import com.garletia.weave.model.values.{NumberValue, Value}
import spire.math.Number

object ArrayAverageOperator extends UnaryOperator {

  override val R: ArrayType.type = ArrayType

  override def evaluate(value: Value[ArraySeq], location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    val seq = value.evaluate.toSeq
    // An empty array would mean 0 / 0, so it is reported as division by zero at this call's
    // location.
    if (seq.isEmpty) {
      throw new DivisionByZeroException(location.location())
    }
    val sum = seq.foldLeft(Number.zero) { (acc, x) =>
      acc + NumberType.coerce(x).evaluate
    }
    NumberValue(sum / Number(seq.length))
  }
}
