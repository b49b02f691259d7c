/*
 * Shifts a local date-time back by a period or a duration and wraps the result as a
 * LocalDateTimeValue.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{LocalDateTimeType, PeriodType}
import com.garletia.weave.model.values.{LocalDateTimeValue, Value}
import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.TemporalAmount

object LocalDateTimeSubtractionPeriodOperator extends BinaryOperator{
  override val L = LocalDateTimeType
  override val R = PeriodType

  /**
   * Day-based periods and time-based durations both work here, because threeten lets the amount
   * drive the subtraction. PeriodSubtractionLocalDateTimeOperator delegates to this method with
   * the operands reversed.
   */
  override def evaluate(leftValue: Value[LocalDateTime], rightValue: Value[TemporalAmount], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    LocalDateTimeValue(leftValue.evaluate.minus(rightValue.evaluate))
  }
}
