/*
 * Maps an array by calling the right-hand function on each element together with its zero-based
 * position, then wraps the results in a new array value.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types._
import com.garletia.weave.model.values._
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator._
import spire.math.Number

object ArrayMapOperator extends BinaryOperator {

  override val L = ArrayType

  override val R = FunctionType

  override def evaluate(leftValue: Value[ArraySeq], rightValue: FunctionValue, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // Index passed to the mapping function alongside each element
    var i = 0
    val arraySeq = leftValue.evaluate
    // The index passed to each call follows the order in which map invokes this closure, e.g. [a,
    // b] gives f(a, 0) then f(b, 1).
    val mappedValue = arraySeq.map({ (v: Value[_]) =>
      val result = rightValue.call(v, NumberValue(Number(i)))
      i = i + 1; result
    })
    ArrayValue(mappedValue)
  }
}
