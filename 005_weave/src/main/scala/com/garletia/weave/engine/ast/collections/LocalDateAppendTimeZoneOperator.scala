/*
 * Turns a date plus a UTC offset into a zoned date-time set to the first moment of that date at
 * that offset.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.{DateTimeValue, Value}
import org.threeten.bp.{LocalDate, ZoneOffset}

object LocalDateAppendTimeZoneOperator extends BinaryOperator {

  override val L = LocalDateType
  override val R = TimeZoneType

  override def evaluate(leftValue: Value[LocalDate], rightValue: Value[ZoneOffset], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // A fixed ZoneOffset has no daylight-saving gap, so the start of day is always midnight, and a
    // date with +05:00 gives 00:00+05:00.
    DateTimeValue(leftValue.evaluate().atStartOfDay(rightValue.evaluate()), location)
  }
}
