/*
 * Implements unary negation for numbers. The operand is typed NumberType, evaluated to a spire
 * Number and negated, and the result becomes a new NumberValue that keeps the caller's location.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator._
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{NumberValue, Value}
import spire.math.Number

object NumberMinusOperator extends UnaryOperator {
  override val R = NumberType

  override def evaluate(rightValue: Value[Number], location:LocationCapable)(implicit ctx: EvaluationContext): Value[_] = NumberValue(-rightValue.evaluate, location)
}
