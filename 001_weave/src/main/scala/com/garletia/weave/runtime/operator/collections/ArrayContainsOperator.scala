/*
 * Implements `contains` for an array on the left and any value on the right. The result is a
 * boolean that is true when some element equals the right value.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{AnyType, ArrayType}
import com.garletia.weave.model.values.{BooleanValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object ArrayContainsOperator extends BinaryOperator {
  override val L = ArrayType
  override val R = AnyType

  override def evaluate(leftValue: Value[ArraySeq], rightValue: Value[_], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The right value is materialized once, before the scan, so every element is compared against
    // the same fully evaluated value.
    val mrhs = rightValue.materialize
    // `exists` stops at the first equal element. An empty array gives false.
    BooleanValue(leftValue.evaluate.exists(_.equals(mrhs)))
  }
}
