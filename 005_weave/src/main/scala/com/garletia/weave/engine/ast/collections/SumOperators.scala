/*
 * Implements sum over an array by coercing each element to a number and adding the results,
 * starting from zero.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.UnaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types.{ArrayType, NumberType}
import com.garletia.weave.model.values.{NumberValue, Value}
import spire.math.Number

object ArraySumOperator extends UnaryOperator {
  override val R = ArrayType

  override def evaluate(lhs: R.V, location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    val seq = lhs.evaluate(executionContext)
    // Starting from Number.zero makes an empty array sum to 0; for [1, 2, 3] the fold gives
    // 0+1+2+3 = 6.
    NumberValue(seq.foldLeft(Number.zero)((acc, x) => acc + NumberType.coerce(x).evaluate(executionContext)), location)
  }
}

object SumOperator {
  val operator: (String, Seq[UnaryOperator]) = ("sum", Seq(ArraySumOperator))
}
