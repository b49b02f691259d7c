package com.garletia.weave.runtime.operator.conversion

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.types.{AnyType, TypeType}
import com.garletia.weave.model.values.Value
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator

/**
 * as: coerces the left value to the type on the right, with that type's schema (format, unit,
 * class...).
 */
object AsOperator extends BinaryOperator {
  override val L = AnyType
  override val R = TypeType

  override def evaluate(leftValue: L.V, rightValue: R.V, location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] =
    rightValue.evaluate.coerce(leftValue, rightValue.schema, location)
}
