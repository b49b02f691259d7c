/*
 * Implements `contains` for two strings. It tests whether the right string occurs as a substring
 * of the left.
 */
package com.garletia.weave.runtime.operator.collections
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{BooleanValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object StringStringContainsOperator extends BinaryOperator {
  override val L = StringType
  override val R = StringType

  override def evaluate(leftValue: Value[String], rightValue: Value[String], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] =
    // The check is case-sensitive. "hello" contains "ell", but it does not contain "Ell". An empty
    // right string always yields true.
    BooleanValue(leftValue.evaluate.contains(rightValue.evaluate))
}
