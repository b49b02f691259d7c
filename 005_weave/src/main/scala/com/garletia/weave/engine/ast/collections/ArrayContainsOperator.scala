/*
 * Tests whether an array holds an element equal to the right operand, which may be of any type.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{AnyType, ArrayType}
import com.garletia.weave.model.values.{BooleanValue, Value}

object ArrayContainsOperator extends BinaryOperator {

  override val L: ArrayType.type = ArrayType
  override val R: AnyType.type   = AnyType

  override def evaluate(leftValue: Value[ArraySeq], rightValue: Value[_], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // Materialized once, outside the scan, so every element is compared by equals against one
    // fully evaluated value.
    val mrhs = rightValue.materialize
    BooleanValue(leftValue.evaluate.exists(_.equals(mrhs)))
  }

}
