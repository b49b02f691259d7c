/*
 * Tests whether a regex matches anywhere in a string, not necessarily the whole string.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types.{RegexType, StringType}
import com.garletia.weave.model.values._

object StringRegexContainsOperator extends BinaryOperator {

  override val L: StringType.type = StringType
  override val R: RegexType.type = RegexType

  override def evaluate(leftValue: Value[String], rightValue: Value[scala.util.matching.Regex], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // findFirstIn stops at the first match and only its presence is kept, so "abc" against b+
    // gives true.
    BooleanValue(rightValue.evaluate.findFirstIn(leftValue.evaluate) match {
      case Some(_) => true
      case None => false
    })
  }
}
