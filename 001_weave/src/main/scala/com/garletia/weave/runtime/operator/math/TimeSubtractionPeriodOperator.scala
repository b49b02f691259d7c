/*
 * Moves an offset time back by a period or a duration, keeping its offset, and returns a
 * TimeValue.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{PeriodType, TimeType}
import com.garletia.weave.model.values.{TimeValue, Value}
import org.threeten.bp.OffsetTime
import org.threeten.bp.temporal.TemporalAmount

object TimeSubtractionPeriodOperator extends BinaryOperator{
  override val L = TimeType
  override val R = PeriodType

  /**
   * As with local times, the result wraps around midnight rather than carrying into a date.
   * PeriodSubtractionTimeOperator calls this method with its operands swapped.
   */
  override def evaluate(leftValue: Value[OffsetTime], rightValue: Value[TemporalAmount], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    TimeValue(leftValue.evaluate.minus(rightValue.evaluate))
  }
}
