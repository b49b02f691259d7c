/*
 * Accepts a period on the left of a calendar date and reorders the operands for
 * LocalDateSubtractionPeriodOperator, so the date is moved back by the period.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{LocalDateType, PeriodType}
import com.garletia.weave.model.values.Value
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.TemporalAmount

object PeriodSubtractionLocalDateOperator extends BinaryOperator{
  override val L = PeriodType
  override val R = LocalDateType

  /**
   * The result is the date moved back, not a negative date. A Duration with a time part fails here
   * just as it does in the delegate.
   */
  override def evaluate(leftValue: Value[TemporalAmount], rightValue: Value[LocalDate], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    LocalDateSubtractionPeriodOperator.evaluate(rightValue, leftValue, location)
  }
}
