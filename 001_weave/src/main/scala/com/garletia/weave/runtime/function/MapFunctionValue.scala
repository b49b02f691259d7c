/*
 * Implements array mapping: the first argument is coerced to an array and the second to a
 * function, which is called on each element with a running index, and the results form a new
 * array.
 */
package com.garletia.weave.runtime.function

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.types.{ArrayType, FunctionType}
import com.garletia.weave.model.values._
import spire.math.Number

class MapFunctionValue extends FunctionValue with EmptyLocationCapable {
  override def call(args: Value[_]*)(implicit ctx: EvaluationContext): Value[_] = {
    val leftValue = ArrayType.coerce(args(0))
    val rightValue = FunctionType.coerce(args(1))
    // index of the current element, passed to the mapper as its second argument
    var i = 0
    val mappedValue = leftValue.evaluate.map( (v: Value[_]) => {
      // The index is bumped after each call, so for [a, b] the mapper gets (a, 0), then (b, 1).
      val result = rightValue.call(v, NumberValue(Number(i)))
      i+=1
      result
    } )
    // This function is passed as the location source, which is why it mixes in
    // EmptyLocationCapable.
    ArrayValue(mappedValue,this)
  }

  override def parameters(): Seq[FunctionParameter] = Seq(FunctionParameter("lhs", ArrayType), FunctionParameter("rhs", FunctionType))
}
