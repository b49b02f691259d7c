/*
 * Implements pluck, which maps an object through a function into an array. The array holds one
 * function result per key-value pair, in the object's order.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.{ArraySeq, ObjectSeq}
import com.garletia.weave.model.types.{FunctionType, ObjectType}
import com.garletia.weave.model.values.{ArrayValue, FunctionValue, Value}

object PluckObjectOperator extends BinaryOperator {
  override val L: ObjectType.type = ObjectType
  override val R: FunctionType.type = FunctionType

  override def evaluate(lhs: Value[ObjectSeq], rhs: FunctionValue, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    val result: ArraySeq = lhs.evaluate.map((kv) => {
      val ekv = kv.evaluate
      val key = ekv._1
      val value = ekv._2
      // Each pair is evaluated first. The function then gets the value wrapped with its key,
      // followed by the key itself.
      rhs.call(Seq(new AttributeDelegateValue(value, key), key))
    })
    ArrayValue(result, location)
  }
}
