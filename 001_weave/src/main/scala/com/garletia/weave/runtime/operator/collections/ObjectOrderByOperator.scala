/*
 * Implements orderBy for objects. Key-value pairs are materialized, sorted ascending by the
 * function's result for each pair, and rebuilt into an object in the new order.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.{KeyValuePair, ObjectSeq}
import com.garletia.weave.model.types.{FunctionType, ObjectType, StringType}
import com.garletia.weave.model.values._
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object ObjectOrderByOperator extends BinaryOperator {

  override val L = ObjectType
  override val R = FunctionType

  def evaluate(lhs: Value[ObjectSeq], rhs: FunctionValue, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    var i = 0
    // Each comparison calls the function twice with freshly built arguments. sortWith is stable,
    // so pairs with equal keys keep their original order.
    val sorted = lhs.evaluate.toSeq.map(_.materialize).sortWith((v1: Value[KeyValuePair], v2: Value[KeyValuePair]) => {
      val property1 = v1.evaluate
      // The first argument is an AttributeDelegateValue built from the pair's value and key. The
      // second is the key coerced to a string.
      val value1 = rhs.call(new AttributeDelegateValue(property1._2, property1._1), StringType.coerce(property1._1))
      val property2 = v2.evaluate
      val value2 = rhs.call(new AttributeDelegateValue(property2._2, property2._1), StringType.coerce(property2._1))
      i = i + 1
      value1.compareTo(value2) < 0
    }).iterator
    ObjectValue(sorted, location)
  }
}
