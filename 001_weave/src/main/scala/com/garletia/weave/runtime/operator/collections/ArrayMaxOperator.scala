/*
 * Finds the largest number in an array, coercing every element with NumberType first and returning
 * null when the array is empty.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types._
import com.garletia.weave.model.values._
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator._
import spire.algebra.Order.ordering
import spire.math.Number

object ArrayMaxOperator extends UnaryOperator {
  override val R = ArrayType

  override def evaluate(lhs: Value[ArraySeq], location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    val numbers: Iterator[Number] = lhs.evaluate.map(x => NumberType.coerce(x).evaluate)
    // isEmpty only checks for a next element without consuming one, so max still sees every
    // number, and an empty array yields null instead of an exception.
    if (numbers.isEmpty) {
      NullValue
    } else {
      // With spire's ordering, [3, 7, 5] gives 7.
      NumberValue(numbers.max)
    }
  }
}
