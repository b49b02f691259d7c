/*
 * Supports a period written before a local date-time by passing both values, reversed, to
 * LocalDateTimeSubtractionPeriodOperator. The date-time is therefore shifted back by the period.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{LocalDateTimeType, PeriodType}
import com.garletia.weave.model.values.Value
import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.TemporalAmount

object PeriodSubtractionLocalDateTimeOperator extends BinaryOperator{
  override val L = PeriodType
  override val R = LocalDateTimeType

  /**
   * Both argument orders produce the same LocalDateTimeValue, so any change to the arithmetic
   * belongs in the delegate rather than here.
   */
  override def evaluate(leftValue: Value[TemporalAmount], rightValue: Value[LocalDateTime], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    LocalDateTimeSubtractionPeriodOperator.evaluate(rightValue, leftValue, location)
  }
}
