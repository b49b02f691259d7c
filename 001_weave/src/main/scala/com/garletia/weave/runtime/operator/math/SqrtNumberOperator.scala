/*
 * Computes a square root by raising the evaluated operand to the power one half, reusing spire's
 * `pow`, so 9 yields 3.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values._
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator

object SqrtNumberOperator extends UnaryOperator {

  override val R = NumberType

  override def evaluate(r: Value[spire.math.Number], location : LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    val base = r.evaluate()
    // A fixed exponent of 0.5 turns `pow` into a square root.
    val expo = spire.math.Number.apply(0.5)
    NumberValue(base.pow(expo))
  }

}
