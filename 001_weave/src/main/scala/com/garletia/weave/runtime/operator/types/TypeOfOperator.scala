/*
 * Unary operator that yields its operand's runtime type as a type value, carrying the operator's
 * source location.
 */
package com.garletia.weave.runtime.operator.types

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.AnyType
import com.garletia.weave.model.values.{TypeValue, Value}
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.UnaryOperator

object TypeOfOperator extends UnaryOperator {

  override def evaluate(v: Value[_], location: LocationCapable)(implicit executionContext: EvaluationContext): Value[_] = {
    // The type is computed with the current evaluation context passed in, not read off the value
    // alone.
    TypeValue(v.valueType(executionContext), location)
  }

  override val R = AnyType
}
