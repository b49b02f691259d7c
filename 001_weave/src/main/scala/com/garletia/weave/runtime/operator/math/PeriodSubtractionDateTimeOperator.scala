/*
 * Handles a period on the left of a zoned date-time by swapping the operands and delegating to
 * DateTimeSubtractionPeriodOperator, so the date-time is moved back by the period.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{DateTimeType, PeriodType}
import com.garletia.weave.model.values.Value
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.TemporalAmount

object PeriodSubtractionDateTimeOperator extends BinaryOperator{
  override val L = PeriodType
  override val R = DateTimeType

  /**
   * Because of the swap, a period minus a date-time gives the same date-time as the date-time
   * minus that period. Both forms share one code path.
   */
  override def evaluate(leftValue: Value[TemporalAmount], rightValue: Value[ZonedDateTime], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    DateTimeSubtractionPeriodOperator.evaluate(rightValue, leftValue, location)
  }
}
