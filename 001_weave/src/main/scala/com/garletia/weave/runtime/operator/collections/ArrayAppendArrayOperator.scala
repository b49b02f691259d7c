/*
 * Concatenates two arrays by evaluating both operands and joining their ArraySeq contents with ++
 * into a new ArrayValue tagged with the operator's location.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.ArrayType
import com.garletia.weave.model.values.{ArrayValue, Value}
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object ArrayAppendArrayOperator extends BinaryOperator {
  /**
   * L and R are the operand types this overload accepts, and both must be arrays.
   */
  override val L = ArrayType
  override val R = ArrayType

  override def evaluate(leftValue: Value[ArraySeq], rightValue: Value[ArraySeq], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The left operand is evaluated before the right one, because Scala evaluates the receiver of
    // ++ before its argument.
    ArrayValue(leftValue.evaluate ++ rightValue.evaluate, location)
  }
}
