/*
 * Raises one number to the power of another. Both operands are typed NumberType, evaluated in
 * order, and combined with spire Number's pow.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{NumberValue, Value}
import spire.math.Number

object PowNumberOperator extends BinaryOperator {
  override val L = NumberType
  override val R = NumberType

  override def evaluate(l: Value[Number], r: Value[Number], location:LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    val base = l.evaluate
    val expo = r.evaluate
    // For example, base 2 and exponent 3 yield 8.
    NumberValue(base.pow(expo))
  }
}
