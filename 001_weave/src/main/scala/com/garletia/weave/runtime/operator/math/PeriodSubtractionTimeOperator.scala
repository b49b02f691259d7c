/*
 * Covers a period on the left of an offset time by flipping the operands and calling
 * TimeSubtractionPeriodOperator, so the time is moved back by the period.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{PeriodType, TimeType}
import com.garletia.weave.model.values.Value
import org.threeten.bp.OffsetTime
import org.threeten.bp.temporal.TemporalAmount

object PeriodSubtractionTimeOperator extends BinaryOperator{
  override val L = PeriodType
  override val R = TimeType

  /**
   * The offset of the time operand is kept in the result, since the delegate subtracts the amount
   * from that time.
   */
  override def evaluate(leftValue: Value[TemporalAmount], rightValue: Value[OffsetTime], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    TimeSubtractionPeriodOperator.evaluate(rightValue, leftValue, location)
  }
}
