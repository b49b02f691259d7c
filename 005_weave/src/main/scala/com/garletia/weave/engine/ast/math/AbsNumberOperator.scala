/*
 * Evaluates the operand, then returns its absolute value as a new NumberValue, so -3 becomes 3 and
 * 3 stays 3; non-number operands are excluded by the declared NumberType.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.UnaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{NumberValue, Value}
import spire.math.Number

object AbsNumberOperator extends UnaryOperator {
  override val R = NumberType

  override def evaluate(v: Value[Number])(implicit location: LocationCapable, executionContext: EvaluationContext): Value[Number] = {
    val number = v.evaluate
    NumberValue(number.abs)
  }
}
