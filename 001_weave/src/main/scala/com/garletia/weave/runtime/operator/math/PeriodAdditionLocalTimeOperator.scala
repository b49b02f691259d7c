/*
 * Handles period + local time, mirroring LocalTimeAdditionPeriodOperator. The right-hand time is
 * evaluated first and the left amount is added with LocalTime.plus, so results wrap past midnight
 * just as they do in that operator.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{LocalTimeType, PeriodType}
import com.garletia.weave.model.values.{LocalTimeValue, Value}
import org.threeten.bp.LocalTime
import org.threeten.bp.temporal.TemporalAmount

object PeriodAdditionLocalTimeOperator extends BinaryOperator {

  override val L = PeriodType

  override val R = LocalTimeType

  override def evaluate(leftValue: Value[TemporalAmount], rightValue: Value[LocalTime], location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    LocalTimeValue(rightValue.evaluate.plus(leftValue.evaluate),location)
  }
}
