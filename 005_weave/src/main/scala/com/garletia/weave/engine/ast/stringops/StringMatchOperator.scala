/*
 * Implements "matches" for a string and a regex, giving a BooleanValue at the operator's location.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.{BooleanValue, Value}

import scala.util.matching.Regex

object StringMatchOperator extends BinaryOperator {

  override val L = StringType
  override val R = RegexType

  override def evaluate(leftValue: Value[String], rightValue: Value[Regex], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    val pattern = rightValue.evaluate().pattern
    // Java's Matcher.matches needs the whole string to match, so pattern "a+" against "aab" gives
    // false.
    BooleanValue(pattern.matcher(leftValue.evaluate()).matches(), location)
  }
}
