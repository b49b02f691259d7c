/*
 * Splits a string around each literal occurrence of a separator string and returns the pieces as
 * an array of strings carrying the operator's location.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{ArrayValue, StringValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

import scala.util.matching.Regex

object StringSplitStringOperator extends BinaryOperator {
  override val L = StringType
  override val R = StringType

  /**
   * Because of the quoting, "a.b" split by "." gives ["a", "b"]. Trailing empty pieces are still
   * dropped, so "a,,b,," split by "," gives ["a", "", "b"].
   */
  override def evaluate(leftValue: Value[String], rightValue: Value[String], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // the separator is matched literally, not as a pattern
    val split = leftValue.evaluate.split(Regex.quote(rightValue.evaluate))
    ArrayValue(ArraySeq(split.map(StringValue(_, location))), location)
  }
}
