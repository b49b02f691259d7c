/*
 * Defines the unary abs operation on numbers and registers it under the name "abs" so a module can
 * look it up.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{NumberValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator

object AbsNumberOperator extends UnaryOperator {
  override val R = NumberType

  override def evaluate(v: R.V, location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] ={
    val number = v.evaluate
    NumberValue(number.abs)
  }
}

object AbsOperator {
  /**
   * A name paired with a single candidate, in the shape MathModule puts into its unary operator
   * map.
   */
  val operator : (String, Seq[AbsNumberOperator.type]) = ("abs", Seq(AbsNumberOperator))
}
