/*
 * Attaches a UTC offset to a local date-time, yielding a zoned date-time with the same wall-clock
 * fields.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.{DateTimeValue, Value}
import org.threeten.bp.{LocalDateTime, ZoneOffset}

object LocalDateTimeAppendTimeZoneOperator extends BinaryOperator {

  override val L = LocalDateTimeType
  override val R = TimeZoneType

  override def evaluate(leftValue: Value[LocalDateTime], rightValue: Value[ZoneOffset], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // Because the zone is a fixed offset, atZone does not shift the local time, so 10:30 with
    // -03:00 becomes 10:30-03:00.
    DateTimeValue(leftValue.evaluate().atZone(rightValue.evaluate()), location)
  }
}
