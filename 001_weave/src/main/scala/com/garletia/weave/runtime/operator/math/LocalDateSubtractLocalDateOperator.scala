/*
 * Subtracts one calendar date from another and returns a PeriodValue built from a threeten Period,
 * which counts whole years, months and days rather than seconds.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.LocalDateType
import com.garletia.weave.model.values.{PeriodValue, Value}
import org.threeten.bp.{LocalDate, Period}

object LocalDateSubtractLocalDateOperator extends BinaryOperator{

  override val L = LocalDateType

  override val R = LocalDateType

  /**
   * Period.between treats the left date as the start and the right date as the end. Swapping the
   * arguments flips the sign of every field.
   */
  override def evaluate(leftValue: Value[LocalDate], rightValue: Value[LocalDate], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    PeriodValue(Period.between(leftValue.evaluate, rightValue.evaluate))
  }
}
