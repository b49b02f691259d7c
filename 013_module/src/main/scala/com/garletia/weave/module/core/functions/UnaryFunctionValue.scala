package com.garletia.weave.module.core.functions

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.Value
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator

/**
 * A one-parameter function of type R, callable as a function value or dispatched as an operator.
 */
trait UnaryFunctionValue extends UnaryOperator {

  def evaluate(v: R.V)(implicit ctx: EvaluationContext): Value[_]

  override def evaluate(v: R.V, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = evaluate(v)

  /**
   * The argument is coerced to R when R does not accept it as it is.
   */
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    val arg = args.head
    evaluate((if (R.accepts(arg)) arg else R.coerce(arg)).asInstanceOf[R.V])
  }
}
