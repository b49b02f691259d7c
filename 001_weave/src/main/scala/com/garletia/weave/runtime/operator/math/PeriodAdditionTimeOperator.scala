/*
 * Handles period + time with offset, mirroring TimeAdditionPeriodOperator. The OffsetTime from the
 * right operand receives the left amount through plus, which changes only the local time and keeps
 * the offset. A new TimeValue then wraps the result.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{PeriodType, TimeType}
import com.garletia.weave.model.values.{TimeValue, Value}
import org.threeten.bp.OffsetTime
import org.threeten.bp.temporal.TemporalAmount

object PeriodAdditionTimeOperator extends BinaryOperator {

  override val L = PeriodType

  override val R = TimeType

  override def evaluate(leftValue: Value[TemporalAmount], rightValue: Value[OffsetTime], location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    TimeValue(rightValue.evaluate.plus(leftValue.evaluate),location)
  }
}
