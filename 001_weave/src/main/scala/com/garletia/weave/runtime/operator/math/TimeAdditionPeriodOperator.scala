/*
 * Adds a period to an offset time on the left; PeriodAdditionTimeOperator takes the other order.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{PeriodType, TimeType}
import com.garletia.weave.model.values.{TimeValue, Value}
import org.threeten.bp.OffsetTime
import org.threeten.bp.temporal.TemporalAmount

object TimeAdditionPeriodOperator extends BinaryOperator {

  override val L = TimeType

  override val R = PeriodType

  override def evaluate(leftValue: Value[OffsetTime], rightValue: Value[TemporalAmount], location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // OffsetTime.plus keeps the offset and wraps around midnight, so 22:00+02:00 plus three hours
    // gives 01:00+02:00.
    TimeValue(leftValue.evaluate.plus(rightValue.evaluate),location)
  }
}
