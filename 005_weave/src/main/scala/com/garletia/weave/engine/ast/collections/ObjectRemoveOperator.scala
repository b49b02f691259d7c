/*
 * Subtracts one object from another for the "--" operator: it drops each left element for which
 * some right element isSimilarTo it, and wraps the rest in a new object at the given location.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.ObjectSeq
import com.garletia.weave.model.types.ObjectType
import com.garletia.weave.model.values.{ObjectValue, Value}

object ObjectRemoveOperator extends BinaryOperator {

  override val L = ObjectType
  override val R = ObjectType

  override def evaluate(leftValue: Value[ObjectSeq], rightValue: Value[ObjectSeq], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    val rhsObject = rightValue.materialize
    // The right side is only used for matching, so its leftover elements never appear in the
    // result.
    val filterNot = leftValue.evaluate.filterNot((v) => rhsObject.evaluate.exists(_.isSimilarTo(v)))
    ObjectValue(filterNot, location)
  }
}
