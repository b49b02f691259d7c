/*
 * Handles period + local date-time, mirroring LocalDateTimeAdditionPeriodOperator. The right
 * operand supplies the LocalDateTime and the left supplies the TemporalAmount. Because the
 * receiver is evaluated first, rightValue.evaluate runs before leftValue.evaluate.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{LocalDateTimeType, PeriodType}
import com.garletia.weave.model.values.{LocalDateTimeValue, Value}
import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.TemporalAmount

object PeriodAdditionLocalDateTimeOperator extends BinaryOperator {

  override val L = PeriodType

  override val R = LocalDateTimeType

  override def evaluate(leftValue: Value[TemporalAmount], rightValue: Value[LocalDateTime], location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    LocalDateTimeValue(rightValue.evaluate.plus(leftValue.evaluate),location)
  }
}
