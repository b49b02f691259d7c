/*
 * Splits a string around every match of a regex and returns the pieces as an array of strings,
 * each tagged with the operator's location.
 */
package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{RegexType, StringType}
import com.garletia.weave.model.values.{ArrayValue, StringValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

import scala.util.matching.Regex

object StringSplitRegexOperator extends BinaryOperator{
  override val L = StringType
  override val R = RegexType

  override def evaluate(leftValue: Value[String], rightValue: Value[Regex], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // Java's Pattern.split with no limit drops trailing empty pieces, so splitting "a1b22" by \d
    // yields ["a", "b"], not four pieces.
    val split = rightValue.evaluate.pattern.split(leftValue.evaluate)
    ArrayValue(ArraySeq(split.map(StringValue(_, location))), location)
  }
}
