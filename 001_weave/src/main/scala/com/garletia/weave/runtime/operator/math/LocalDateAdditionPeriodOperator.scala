/*
 * Adds a period to a local date on the left and produces a new LocalDateValue from LocalDate.plus;
 * PeriodAdditionLocalDateOperator handles the mirrored order.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{LocalDateType, PeriodType}
import com.garletia.weave.model.values.{LocalDateValue, Value}
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.TemporalAmount

object LocalDateAdditionPeriodOperator extends BinaryOperator {

  override val L = LocalDateType

  override val R = PeriodType

  override def evaluate(leftValue: Value[LocalDate], rightValue: Value[TemporalAmount], location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // An amount with nonzero hours or seconds cannot apply to a bare date, so the library throws
    // instead of returning a value.
    LocalDateValue(leftValue.evaluate.plus(rightValue.evaluate),location)
  }
}
