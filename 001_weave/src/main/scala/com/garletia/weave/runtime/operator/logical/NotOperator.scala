/*
 * Unary operator that negates a boolean operand. The operand is declared BooleanType, so other
 * values reach it only after the dispatcher matches or coerces them.
 */
package com.garletia.weave.runtime.operator.logical

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.BooleanType
import com.garletia.weave.model.values.{BooleanValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator

object NotOperator extends UnaryOperator {
  override val R = BooleanType

  override def evaluate(v: R.V, location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] =
    BooleanValue(!v.evaluate, location)
}
