/*
 * Turns a date plus an offset into a DateTimeValue at the start of that day in the offset.
 * TimeZoneAppendLocalDateOperator delegates here for the reversed order.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.types.{LocalDateType, TimeZoneType}
import com.garletia.weave.model.values.{DateTimeValue, Value}
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator
import org.threeten.bp.{LocalDate, ZoneOffset}

object LocalDateAppendTimeZoneOperator extends BinaryOperator {

  override val L = LocalDateType
  override val R = TimeZoneType

  override def evaluate(leftValue: Value[LocalDate], rightValue: Value[ZoneOffset], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // ZoneOffset is a ZoneId, so atStartOfDay accepts it, and a date with +05:00 becomes 00:00 at
    // +05:00 on that date because a fixed offset has no gaps.
    DateTimeValue(leftValue.evaluate.atStartOfDay(rightValue.evaluate), location)
  }
}
