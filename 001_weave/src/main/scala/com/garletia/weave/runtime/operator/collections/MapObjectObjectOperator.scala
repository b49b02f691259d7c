/*
 * Implements mapObject over an object. evaluate flatMaps each key-value pair through
 * evaluateLambda, which calls the function with the value and then the key, and coerces the result
 * to an object.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.{KeyValuePair, ObjectSeq}
import com.garletia.weave.model.types.{FunctionType, ObjectType}
import com.garletia.weave.model.values._
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object MapObjectObjectOperator extends BinaryOperator {

  override val L = ObjectType

  override val R = FunctionType

  def evaluate(leftValue : Value[ObjectSeq], rightValue : FunctionValue, location: LocationCapable)
              (implicit ctx: EvaluationContext) : Value[_] = {
    val objectSeq: ObjectSeq = leftValue.evaluate
    val map: ObjectSeq = objectSeq.flatMap(kv => {
      evaluateLambda(kv, rightValue)
    })
    ObjectValue(map)
  }

  def evaluateLambda(keyValuePairValue: Value[KeyValuePair], fn: FunctionValue)(implicit ctx : EvaluationContext) : ObjectSeq = {
    val kvTuple = keyValuePairValue.evaluate
    val keyValue = kvTuple._1
    val value = kvTuple._2
    val res = fn.call(AttributeDelegateValue(value, keyValue), keyValue)
    // The returned object may hold any number of pairs, and flatMap splices them all into the
    // output, so its size can differ from the input's.
    ObjectType.coerce(res).evaluate
  }
}
