/*
 * Attaches an offset to a date-time that has none, which gives a ZonedDateTime wrapped in a
 * DateTimeValue. TimeZoneAppendLocalDateTimeOperator calls this with its operands swapped.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.types.{LocalDateTimeType, TimeZoneType}
import com.garletia.weave.model.values.{DateTimeValue, Value}
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator
import org.threeten.bp.{LocalDateTime, ZoneOffset}

object LocalDateTimeAppendTimeZoneOperator extends BinaryOperator {

  override val L = LocalDateTimeType
  override val R = TimeZoneType

  override def evaluate(leftValue: Value[LocalDateTime], rightValue: Value[ZoneOffset], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // atZone keeps the local fields as they are, so 10:30 with -03:00 stays 10:30, now marked
    // -03:00, rather than being converted from another zone.
    DateTimeValue(leftValue.evaluate.atZone(rightValue.evaluate), location)
  }
}
