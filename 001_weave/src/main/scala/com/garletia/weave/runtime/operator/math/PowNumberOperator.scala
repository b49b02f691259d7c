/*
 * Raises a number to a numeric power. Both operands are evaluated left then right, and the base's
 * spire `pow` is applied, so 2 with exponent 3 yields 8.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values._
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object PowNumberOperator extends BinaryOperator {

  override val L = NumberType
  override val R = NumberType

  override def evaluate(l: Value[spire.math.Number], r: Value[spire.math.Number], location : LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    val base = l.evaluate()
    val expo = r.evaluate()
    // The result value is built from the computed power alone.
    NumberValue(base.pow(expo))
  }

}
