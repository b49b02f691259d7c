/*
 * Lets a period precede a time of day by handing the reversed operands to
 * LocalTimeSubtractionPeriodOperator, which moves the time back by the period.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{LocalTimeType, PeriodType}
import com.garletia.weave.model.values.Value
import org.threeten.bp.LocalTime
import org.threeten.bp.temporal.TemporalAmount

object PeriodSubtractionLocalTimeOperator extends BinaryOperator{
  override val L = PeriodType
  override val R = LocalTimeType

  /**
   * With the swap, PT1H - 10:00 evaluates to 09:00, and results still wrap around midnight as in
   * the delegate.
   */
  override def evaluate(leftValue: Value[TemporalAmount], rightValue: Value[LocalTime], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    LocalTimeSubtractionPeriodOperator.evaluate(rightValue, leftValue, location)
  }
}
