/*
 * Binary map operator: calls the right-hand function on each element of the left-hand array with
 * the element and its zero-based position, and returns the results as a new array at the given
 * location.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{ArrayType, FunctionType}
import com.garletia.weave.model.values.{ArrayValue, FunctionValue, NumberValue, Value}
import spire.math.Number

object ArrayMapOperator extends BinaryOperator {

  override val L: ArrayType.type = ArrayType

  override val R: FunctionType.type = FunctionType

  def evaluate(leftValue: Value[ArraySeq], rightValue: FunctionValue, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // index of the current element, passed as the second argument of the mapping function
    var i = 0
    val arraySeq = leftValue.evaluate
    val mappedValue = arraySeq.map((v: Value[_]) => {
      // i is read before it is incremented, so for [a, b, c] the calls are f(a, 0), f(b, 1), f(c,
      // 2).
      val result = rightValue.call(Seq(v, NumberValue(Number(i))))
      i += 1
      result
    })
    ArrayValue(mappedValue, location)
  }
}
