package com.garletia.weave.runtime.operator.stringops

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.{RegexType, StringType}
import com.garletia.weave.model.values.{BooleanValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

import scala.util.matching.Regex

/**
 * Tests whether the whole string matches the pattern. A partial match is not enough.
 */
object StringMatchesOperator extends BinaryOperator {
  /**
    * Performs the binary operation
    *
    * @param leftValue  A value
    * @param rightValue Other value
    * @return The result value of the binary operation
    */
  override def evaluate(leftValue: Value[String], rightValue: Value[Regex], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    val pattern = rightValue.evaluate.pattern
    // matches() must cover the entire input, so "abc" against /b/ is false, while find would
    // report offset 1.
    BooleanValue(pattern.matcher(leftValue.evaluate).matches(), location)
  }

  /**
    * @return Type of the right value
    */
  override val R = RegexType

  /**
    * @return Type of the left value
    */
  override val L = StringType
}
