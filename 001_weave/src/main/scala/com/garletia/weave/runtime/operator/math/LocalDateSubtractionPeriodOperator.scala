/*
 * Moves a calendar date back by a period and returns a LocalDateValue.
 * PeriodSubtractionLocalDateOperator also routes here, with its operands swapped.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{LocalDateType, PeriodType}
import com.garletia.weave.model.values.{LocalDateValue, Value}
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.TemporalAmount

object LocalDateSubtractionPeriodOperator extends BinaryOperator{
  override val L = LocalDateType
  override val R = PeriodType

  /**
   * The amount subtracts itself from the date. A Duration with a nonzero seconds part fails in
   * threeten, because LocalDate has no time fields.
   */
  override def evaluate(leftValue: Value[LocalDate], rightValue: Value[TemporalAmount], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    LocalDateValue(leftValue.evaluate.minus(rightValue.evaluate))
  }
}
