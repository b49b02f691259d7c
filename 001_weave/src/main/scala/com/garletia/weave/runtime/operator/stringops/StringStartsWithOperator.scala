/*
 * A binary string test that returns a BooleanValue, true when the left string begins with the
 * right one.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{BooleanValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object StringStartsWithOperator extends BinaryOperator{
  override val L = StringType
  override val R = StringType

  override def evaluate(leftValue: Value[String], rightValue: Value[String], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // Java's String.startsWith gives true for an empty prefix, and "abc" with "ab" gives true.
    BooleanValue(leftValue.evaluate.startsWith(rightValue.evaluate), location)
  }
}
