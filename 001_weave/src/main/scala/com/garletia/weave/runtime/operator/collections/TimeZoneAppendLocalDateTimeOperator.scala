/*
 * Accepts an offset written before a date-time by swapping the operands and delegating to
 * LocalDateTimeAppendTimeZoneOperator, so both orders attach the offset without changing the clock
 * fields.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.types.{LocalDateTimeType, TimeZoneType}
import com.garletia.weave.model.values.Value
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator
import org.threeten.bp.{LocalDateTime, ZoneOffset}

object TimeZoneAppendLocalDateTimeOperator extends BinaryOperator {

  override val L = TimeZoneType
  override val R = LocalDateTimeType

  override def evaluate(leftValue: Value[ZoneOffset], rightValue: Value[LocalDateTime], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The reordered arguments match the delegate's (date-time, offset) signature, and the location
    // passes through as given.
    LocalDateTimeAppendTimeZoneOperator.evaluate(rightValue, leftValue, location)
  }
}
