/*
 * Evaluates the operand and rounds it up toward positive infinity as a new NumberValue, so 1.2
 * becomes 2 and -1.5 becomes -1, not -2.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.UnaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{NumberValue, Value}
import spire.math.Number

object CeilNumberOperator extends UnaryOperator {
  override val R = NumberType

  override def evaluate(v: Value[Number])(implicit location: LocationCapable, executionContext: EvaluationContext): Value[Number] = {
    val number = v.evaluate
    NumberValue(number.ceil)
  }
}
