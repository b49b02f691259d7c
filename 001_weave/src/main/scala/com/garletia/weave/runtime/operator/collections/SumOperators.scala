/*
 * Implements the "sum" operator for arrays by adding up the array's elements into a single
 * NumberValue.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types._
import com.garletia.weave.model.values._
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator
import spire.math.Number

object ArraySumOperator extends UnaryOperator {

  override val R: ArrayType.type = ArrayType

  override def evaluate(lhs: R.V, location: LocationCapable)
                       (implicit executionContext: EvaluationContext): Value[_] = {
    val seq = lhs.evaluate
    // The fold starts at Number.zero, so an empty array sums to 0. For example, [1, 2, 3] folds as
    // 0+1+2+3 = 6.
    NumberValue(seq.foldLeft[Number](Number.zero) {
      (acc: Number, x: Value[_]) =>
        // Each element is passed through NumberType.coerce before its value is added to the
        // running total.
        acc + NumberType.coerce(x).evaluate

    }, location)
  }
}

object SumOperator {

  val operator: (String, Seq[UnaryOperator]) = "sum" -> Seq(ArraySumOperator)

}
