/*
 * Implements pluck: each key-value pair of the object is passed to the function as value and then
 * key, and the results, one per pair, form an array.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.{KeyValuePair, ObjectSeq}
import com.garletia.weave.model.types.{FunctionType, ObjectType}
import com.garletia.weave.model.values.{ArrayValue, AttributeDelegateValue, FunctionValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object PluckObjectOperator extends BinaryOperator {

  override val L = ObjectType

  override val R = FunctionType

  override def evaluate(lhs: Value[ObjectSeq], rhs: FunctionValue, location: LocationCapable)
              (implicit ctx: EvaluationContext): Value[_] = {
    val result = lhs.evaluate.map((kv: Value[KeyValuePair]) => {
      val ekv = kv.evaluate
      val key = ekv._1
      val value = ekv._2
      // The function's result is kept exactly as returned, with no coercion, unlike mapObject, so
      // array elements can be any value.
      rhs.call(AttributeDelegateValue(value, key), key)
    })
    ArrayValue(result)
  }
}
