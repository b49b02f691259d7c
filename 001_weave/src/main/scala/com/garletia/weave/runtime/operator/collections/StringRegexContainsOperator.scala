/*
 * Implements `contains` for a string tested against a regex. It is true when the pattern matches
 * anywhere in the string.
 */
package com.garletia.weave.runtime.operator.collections
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.{RegexType, StringType}
import com.garletia.weave.model.values.{BooleanValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object StringRegexContainsOperator extends BinaryOperator {
  override val L = StringType
  override val R = RegexType

  override def evaluate(leftValue: Value[String], rightValue: Value[scala.util.matching.Regex], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // `findFirstIn` is unanchored, so a partial match counts. For example, "abc" with pattern `b`
    // gives true.
    val found = rightValue.evaluate.findFirstIn(leftValue.evaluate).isDefined
    BooleanValue(found)
  }
}
