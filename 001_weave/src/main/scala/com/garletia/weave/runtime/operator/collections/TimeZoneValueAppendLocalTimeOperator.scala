/*
 * Accepts an offset written before a wall-clock time by reversing the operands for
 * LocalTimeAppendTimeZoneOperator, so an offset of +02:00 with 10:30 also gives 10:30+02:00.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.types.{LocalTimeType, TimeZoneType}
import com.garletia.weave.model.values.Value
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator
import org.threeten.bp.{LocalTime, ZoneOffset}

object TimeZoneValueAppendLocalTimeOperator extends BinaryOperator {

  override val L = TimeZoneType
  override val R = LocalTimeType

  override def evaluate(leftValue: Value[ZoneOffset], rightValue: Value[LocalTime], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The arguments are swapped into the delegate's (time, offset) order, and the location is
    // reused unchanged.
    LocalTimeAppendTimeZoneOperator.evaluate(rightValue, leftValue, location)
  }
}
