/*
 * Unary max operator: coerces each array element to a number and returns the largest as a number
 * value, or null for an empty array.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.UnaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.{ArrayType, NumberType}
import com.garletia.weave.model.values.{NullValue, NumberValue, Value}
import spire.algebra.Order
import spire.math.Number

object ArrayMaxOperator extends UnaryOperator {

  override val R: ArrayType.type = com.garletia.weave.model.types.ArrayType

  override def evaluate(lhs: Value[ArraySeq], location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    val numbers: Iterator[Number] = lhs.evaluate.map(x => {
      NumberType.coerce(x).evaluate
    })
    // isEmpty only checks whether another element exists, so the iterator is not consumed before
    // max runs.
    if(numbers.isEmpty)
      NullValue
    else
      NumberValue(numbers.max(Order.ordering(Number.NumberAlgebra)))
  }

}
