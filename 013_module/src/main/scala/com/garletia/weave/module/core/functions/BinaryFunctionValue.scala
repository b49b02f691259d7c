package com.garletia.weave.module.core.functions

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.Value
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

/**
 * A two-parameter function of types L and R, callable as a function value or dispatched as an
 * operator.
 */
trait BinaryFunctionValue extends BinaryOperator {

  def evaluate(leftValue: L.V, rightValue: R.V)(implicit ctx: EvaluationContext): Value[_]

  override def evaluate(leftValue: L.V, rightValue: R.V, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = evaluate(leftValue, rightValue)

  /**
   * Each argument is coerced to its parameter type when that type does not accept it as it is.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    val lhs = args(0)
    val rhs = args(1)
    evaluate((if (L.accepts(lhs)) lhs else L.coerce(lhs)).asInstanceOf[L.V], (if (R.accepts(rhs)) rhs else R.coerce(rhs)).asInstanceOf[R.V])
  }
}
