/*
 * Implements reduce for arrays as a left fold that feeds each remaining element and the
 * accumulator to the function. It returns the final accumulator.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{ArrayType, FunctionType}
import com.garletia.weave.model.values._
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

object ArrayReduceOperator extends BinaryOperator {

  override val L = ArrayType
  override val R = FunctionType

  def evaluate(lhs: Value[ArraySeq], rhs: FunctionValue, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    val values = lhs.evaluate
    // The accumulator starts from the second parameter's default value, else from the first element
    val value = rhs.parameters(1).value
    // Stays NullValue when there is no default and the array is empty, so reducing an empty array
    // yields null.
    var acc: Value[_] = NullValue
    if (value.isDefined) {
      acc = value.get.value
    } else if (values.hasNext) {
      acc = values.next().materialize
    }

    while (values.hasNext) {
      // The element is passed first and the accumulator second. For example, [1,2,3] with a
      // summing function and no default starts at 1, giving 3, then 6.
      acc = rhs.call(values.next(), acc).materialize
    }
    acc
  }
}
