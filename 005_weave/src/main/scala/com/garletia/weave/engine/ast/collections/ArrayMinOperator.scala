/*
 * Unary min operator: coerces each array element to a number and returns the smallest, e.g. [4, 1,
 * 2.5] gives 1.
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

object ArrayMinOperator extends UnaryOperator {

  override val R: ArrayType.type = com.garletia.weave.model.types.ArrayType

  override def evaluate(lhs: Value[ArraySeq], location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    val numbers = lhs.evaluate.map(x => NumberType.coerce(x).evaluate)
    // Empty input returns null instead of letting min fail on an empty collection.
    if(numbers.isEmpty)
      NullValue
    else
      // Comparison uses spire's Number ordering, so integers and decimals compare by value.
      NumberValue(numbers.min(Order.ordering(Number.NumberAlgebra)))
  }

}
