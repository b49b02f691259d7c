/*
 * Subtracts one array from another for the "--" operator: it keeps the left elements that have no
 * similar element on the right and returns them as a new array at the operator's location.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.ArrayType
import com.garletia.weave.model.values.{ArrayValue, Value}

object ArrayRemoveOperator extends BinaryOperator {

  override val L = ArrayType
  override val R = ArrayType

  override def evaluate(leftValue: Value[ArraySeq], rightValue: Value[ArraySeq], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    val rhsArray = rightValue.materialize
    // Each left element is tested with isSimilarTo against every right element, so the right array
    // is materialized first; right elements with no match on the left are ignored.
    val subtracted = leftValue.evaluate.filterNot((v) => rhsArray.evaluate.exists(_.isSimilarTo(v)))
    ArrayValue(subtracted, location)
  }
}
