/*
 * Joins a date with a time that carries an offset and produces a zoned DateTimeValue.
 * TimeAppendLocalDateOperator delegates here when the time comes first.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.types.{LocalDateType, TimeType}
import com.garletia.weave.model.values.{DateTimeValue, Value}
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator
import org.threeten.bp.{LocalDate, OffsetTime}

object LocalDateAppendTimeOperator extends BinaryOperator {

  override val L = LocalDateType
  override val R = TimeType

  override def evaluate(leftValue: Value[LocalDate], rightValue: Value[OffsetTime], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // atTime with an OffsetTime gives an OffsetDateTime, and toZonedDateTime turns it into a
    // ZonedDateTime whose zone is that fixed offset, so 10:30+02:00 stays 10:30 at +02:00.
    DateTimeValue(leftValue.evaluate.atTime(rightValue.evaluate).toZonedDateTime, location)
  }
}
