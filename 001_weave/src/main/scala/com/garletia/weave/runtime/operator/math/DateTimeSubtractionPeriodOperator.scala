/*
 * Moves a zoned date-time back by a period or a duration and returns a new DateTimeValue. The zone
 * of the left value is kept.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{DateTimeType, PeriodType}
import com.garletia.weave.model.values.{DateTimeValue, Value}
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.TemporalAmount

object DateTimeSubtractionPeriodOperator extends BinaryOperator{
  override val L = DateTimeType
  override val R = PeriodType

  /**
   * minus(TemporalAmount) lets the amount subtract itself, so both date-based periods and
   * time-based durations are accepted. PeriodSubtractionDateTimeOperator reuses this method with
   * its operands swapped.
   */
  override def evaluate(leftValue: Value[ZonedDateTime], rightValue: Value[TemporalAmount], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    DateTimeValue(leftValue.evaluate.minus(rightValue.evaluate))
  }
}
