/*
 * Adds a period to a local time on the left and wraps the LocalTime.plus result in a new
 * LocalTimeValue; PeriodAdditionLocalTimeOperator mirrors this operator.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{LocalTimeType, PeriodType}
import com.garletia.weave.model.values.{LocalTimeValue, Value}
import org.threeten.bp.LocalTime
import org.threeten.bp.temporal.TemporalAmount

object LocalTimeAdditionPeriodOperator extends BinaryOperator {

  override val L = LocalTimeType

  override val R = PeriodType

  override def evaluate(leftValue: Value[LocalTime], rightValue: Value[TemporalAmount], location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // Times wrap around midnight, so 23:30 plus one hour gives 00:30. A nonzero day, month or year
    // part makes the library throw, since a bare time has no date.
    LocalTimeValue(leftValue.evaluate.plus(rightValue.evaluate),location)
  }
}
