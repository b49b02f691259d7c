/*
 * Implements the ">>" operator for a date-time on the left and a time-zone offset on the right,
 * moving the date-time into that zone and wrapping the result as a DateTimeValue at the operator's
 * location.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{DateTimeType, TimeZoneType}
import com.garletia.weave.model.values.{DateTimeValue, Value}
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.ZoneOffset

object DateTimeRightShiftOperator extends BinaryOperator {
  override val L: DateTimeType.type = DateTimeType
  override val R: TimeZoneType.type = TimeZoneType

  override def evaluate(leftValue: Value[ZonedDateTime], rightValue: Value[ZoneOffset], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // withZoneSameInstant keeps the instant and changes only the wall-clock reading, so 10:00Z
    // shifted to +02:00 becomes 12:00+02:00.
    DateTimeValue(leftValue.evaluate.withZoneSameInstant(rightValue.evaluate), location)
  }
}
