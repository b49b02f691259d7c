/*
 * Adds a period to a local date-time on the left; PeriodAdditionLocalDateTimeOperator handles the
 * reverse order. Both the date-time and the amount are evaluated, and LocalDateTime.plus yields a
 * new LocalDateTimeValue at the expression's location.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{LocalDateTimeType, PeriodType}
import com.garletia.weave.model.values.{LocalDateTimeValue, Value}
import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.TemporalAmount

object LocalDateTimeAdditionPeriodOperator extends BinaryOperator {

  override val L = LocalDateTimeType

  override val R = PeriodType

  override def evaluate(leftValue: Value[LocalDateTime], rightValue: Value[TemporalAmount], location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // No zone is involved, so added hours simply move the clock fields, and passing midnight rolls
    // the date forward.
    LocalDateTimeValue(leftValue.evaluate.plus(rightValue.evaluate),location)
  }
}
