/*
 * Handles period + local date by swapping the operands: the right-hand LocalDate receives the left
 * amount through plus. For the same values this makes the call identical to the one in
 * LocalDateAdditionPeriodOperator, so this pair gives the same result in either order.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{LocalDateType, PeriodType}
import com.garletia.weave.model.values.{LocalDateValue, Value}
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.TemporalAmount

object PeriodAdditionLocalDateOperator extends BinaryOperator {

  override val L = PeriodType

  override val R = LocalDateType

  override def evaluate(leftValue: Value[TemporalAmount], rightValue: Value[LocalDate], location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    LocalDateValue(rightValue.evaluate.plus(leftValue.evaluate),location)
  }
}
