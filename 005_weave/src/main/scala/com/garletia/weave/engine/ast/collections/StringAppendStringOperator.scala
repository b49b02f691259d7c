/*
 * Concatenates two strings into a new string value that carries the operator's location.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.{StringValue, Value}

object StringAppendStringOperator extends BinaryOperator {

  override val L = StringType
  override val R = StringType

  override def evaluate(leftValue: Value[String], rightValue: Value[String], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The left text comes first, so "ab" with "cd" gives "abcd", and an empty operand leaves the
    // other unchanged.
    StringValue(leftValue.evaluate().concat(rightValue.evaluate()), location)
  }
}
