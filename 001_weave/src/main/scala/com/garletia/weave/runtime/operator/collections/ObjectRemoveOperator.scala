/*
 * Computes the left object minus the right one: each left key-value pair similar to any right pair
 * is dropped. The remaining pairs keep their order and become a new object at the given location.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.{KeyValuePair, ObjectSeq}
import com.garletia.weave.model.types.ObjectType
import com.garletia.weave.model.values.{ObjectValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object ObjectRemoveOperator extends BinaryOperator {
  override val L = ObjectType

  override val R = ObjectType

  override def evaluate(leftValue: Value[ObjectSeq], rightValue: Value[ObjectSeq], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The right object is materialized once so that repeated scans per left pair reuse it.
    val rhsObject = rightValue.materialize()
    // Each left pair is tested against every right pair, so cost grows with both sizes.
    ObjectValue(leftValue.evaluate().filterNot((item: Value[KeyValuePair]) => rhsObject.evaluate().exists(candidate => candidate.isSimilarTo(item))), location)
  }
}
