/*
 * Provides the unary operator over numbers that converts its operand to an Int and returns the
 * string that Inflector.ordinalize produces for it, tagged with the call location.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.NumberType
import com.garletia.weave.model.values.{StringValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator
import spire.math.Number

object NumberOrdinalizeOperator extends UnaryOperator {

  /**
   * R declares the operand type as NumberType, which matches the Value[Number] that evaluate
   * receives.
   */
  override val R: NumberType.type = NumberType

  override def evaluate(v: Value[Number], location : LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    StringValue(Inflector.ordinalize(v.evaluate.toInt), location)
  }

}
