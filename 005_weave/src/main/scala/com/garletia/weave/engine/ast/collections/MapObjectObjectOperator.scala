/*
 * Implements mapObject for an object on the left and a function on the right, producing a new
 * object. evaluate forces the left sequence and then runs evaluateLambda once per key-value pair.
 * flatMap concatenates the pairs of each returned object, so one input pair can yield zero, one or
 * several output pairs.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.{KeyValuePair, ObjectSeq}
import com.garletia.weave.model.types.{FunctionType, ObjectType}
import com.garletia.weave.model.values.{FunctionValue, ObjectValue, Value}

object MapObjectObjectOperator extends BinaryOperator {
  override val L: ObjectType.type = ObjectType
  override val R: FunctionType.type = FunctionType

  override def evaluate(leftValue: Value[ObjectSeq],
                        rightValue: FunctionValue,
                        location: LocationCapable)
                       (implicit ctx: EvaluationContext): Value[_] = {
    val objectSeq: ObjectSeq = leftValue.evaluate
    //FIXME look for a way to evaluate maintaining laziness, but avoiding multiple evaluation (defeats the value laziness through seq)
    val map: ObjectSeq = objectSeq.flatMap(keyValuePair => evaluateLambda(keyValuePair, rightValue))
    ObjectValue(map, location)
  }

  def evaluateLambda(keyValuePairValue: Value[KeyValuePair], fn: FunctionValue)(implicit ctx: EvaluationContext): ObjectSeq = {
    val kvTuple = keyValuePairValue.evaluate
    val keyValue = kvTuple._1
    val attrRef = AttributeDelegateValue(kvTuple)
    // The function receives the value wrapped with its key first and the key itself second.
    // Whatever it returns is coerced to an object and evaluated into that object's pairs.
    val res = fn.call(Seq(attrRef, keyValue))
    ObjectType.coerce(res).evaluate
  }
}
