/*
 * Merges two objects by evaluating both and joining their ObjectSeq contents with ++ into a new
 * ObjectValue that carries the operator's location.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.structure.ObjectSeq
import com.garletia.weave.model.types.ObjectType
import com.garletia.weave.model.values.{ObjectValue, Value}
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object ObjectAppendObjectOperator extends BinaryOperator {
  override val L = ObjectType
  override val R = ObjectType

  override def evaluate(leftValue: Value[ObjectSeq], rightValue: Value[ObjectSeq], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The left operand's evaluate runs before the right one's, because Scala evaluates the
    // receiver of ++ first.
    ObjectValue(leftValue.evaluate ++ rightValue.evaluate, location)
  }
}
