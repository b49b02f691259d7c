/*
 * Tests whether the left string holds the right one as a contiguous substring.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types.StringType
import com.garletia.weave.model.values.{BooleanValue, Value}

object StringStringContainsOperator extends BinaryOperator {

  override val L: StringType.type = StringType
  override val R: StringType.type = StringType

  override def evaluate(leftValue: Value[String], rightValue: Value[String], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // String.contains is case-sensitive and true for an empty needle: "abc" with "" gives true,
    // with "B" false.
    BooleanValue(leftValue.evaluate.contains(rightValue.evaluate))
  }
}
