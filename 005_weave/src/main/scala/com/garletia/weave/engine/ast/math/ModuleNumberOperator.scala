/*
 * Computes the remainder of two numbers with spire's % operator. Both operands are typed
 * NumberType, and the result keeps the call-site location.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{NumberValue, Value}
import spire.math.Number

object ModuleNumberOperator extends BinaryOperator {
  override val L = NumberType
  override val R = NumberType

  override def evaluate(leftValue: Value[Number], rightValue: Value[Number], location:LocationCapable)(implicit ctx: EvaluationContext): Value[_] =
    // The left side is evaluated before the right; for example, 7 and 3 yield 1.
    NumberValue(leftValue.evaluate % rightValue.evaluate, location)
}
