/*
 * Concatenates two strings into a StringValue tagged with the operator's location.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{StringValue, Value}
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object StringAppendStringOperator extends BinaryOperator {

  override val L = StringType
  override val R = StringType

  override def evaluate(leftValue: Value[String], rightValue: Value[String], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // String.concat places the right text after the left, so "ab" ++ "cd" gives "abcd", and an
    // empty side leaves the other's text as it is.
    StringValue(leftValue.evaluate.concat(rightValue.evaluate), location)
  }
}
