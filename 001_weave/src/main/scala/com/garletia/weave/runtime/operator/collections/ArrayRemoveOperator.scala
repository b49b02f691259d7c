/*
 * Computes the left array minus the right one: each left element similar to any right element is
 * dropped, and the rest keep their order and location.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.ArrayType
import com.garletia.weave.model.values.{ArrayValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object ArrayRemoveOperator extends BinaryOperator {
  override val L = ArrayType

  override val R = ArrayType

  override def evaluate(leftValue: Value[ArraySeq], rightValue: Value[ArraySeq], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The right side is materialized once, before filtering, since it is scanned again for every
    // left element.
    val rhsArray = rightValue.materialize()
    // Matching uses isSimilarTo, so [1, 2, 3, 2] -- [2] yields [1, 3], dropping every copy.
    ArrayValue(leftValue.evaluate().filterNot((item: Value[_]) => rhsArray.evaluate().exists(candidate => candidate.isSimilarTo(item))), location)
  }
}
