/*
 * Joins a date with a time that carries a UTC offset, producing a zoned date-time whose zone is
 * that fixed offset.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.{DateTimeValue, Value}
import org.threeten.bp.{LocalDate, OffsetTime}

object LocalDateAppendTimeOperator extends BinaryOperator {

  override val L = LocalDateType
  override val R = TimeType

  override def evaluate(leftValue: Value[LocalDate], rightValue: Value[OffsetTime], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // atTime yields an OffsetDateTime, which toZonedDateTime converts for DateTimeValue, so
    // 10:30+02:00 stays 10:30 at +02:00.
    DateTimeValue(leftValue.evaluate().atTime(rightValue.evaluate()).toZonedDateTime, location)
  }
}
