/*
 * Moves a time of day back by a period or a duration and returns a LocalTimeValue.
 * PeriodSubtractionLocalTimeOperator also ends up here, with its operands swapped.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{LocalTimeType, PeriodType}
import com.garletia.weave.model.values.{LocalTimeValue, Value}
import org.threeten.bp.LocalTime
import org.threeten.bp.temporal.TemporalAmount

object LocalTimeSubtractionPeriodOperator extends BinaryOperator{
  override val L = LocalTimeType
  override val R = PeriodType

  /**
   * LocalTime arithmetic wraps around midnight: 00:30 minus one hour gives 23:30, and no day is
   * carried anywhere.
   */
  override def evaluate(leftValue: Value[LocalTime], rightValue: Value[TemporalAmount], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    LocalTimeValue(leftValue.evaluate.minus(rightValue.evaluate))
  }
}
