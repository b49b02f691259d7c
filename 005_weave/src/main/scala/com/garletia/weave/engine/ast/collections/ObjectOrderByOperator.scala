/*
 * Reorders an object's key-value pairs by a key that the given function computes from each pair's
 * value and its key as a string. The pairs are collected into a sequence, sorted in ascending
 * order, and rebuilt into a new object at the same location.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.{KeyValuePair, ObjectSeq}
import com.garletia.weave.model.types.{FunctionType, ObjectType, StringType}
import com.garletia.weave.model.values.{FunctionValue, ObjectValue, Value}

object ObjectOrderByOperator extends BinaryOperator {

  override val L = ObjectType
  override val R = FunctionType

  override def evaluate(lhs: Value[ObjectSeq], rhs: FunctionValue, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    var i = 0
    val result = lhs.materialize.evaluate.toSeq.sortWith((v1, v2) => {
      val property1: KeyValuePair = v1.evaluate
      // The value is wrapped together with its key as an attribute delegate and passed first, and
      // the key is coerced to a string and passed second.
      val value1 = rhs.call(Seq(new AttributeDelegateValue(property1._2, property1._1), StringType.coerce(property1._1)))
      val property2: KeyValuePair = v2.evaluate
      val value2 = rhs.call(Seq(new AttributeDelegateValue(property2._2, property2._1), StringType.coerce(property2._1)))
      i += 1
      value1.compareTo(value2) < 0
    }).iterator
    ObjectValue(result, location)
  }
}
