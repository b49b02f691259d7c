/*
 * Handles a time written before a date by swapping the operands and delegating to
 * LocalDateAppendLocalTimeOperator, so both orders yield the same LocalDateTimeValue.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.types.{LocalDateType, LocalTimeType}
import com.garletia.weave.model.values.Value
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator
import org.threeten.bp.{LocalDate, LocalTime}

object LocalTimeAppendLocalDateOperator extends BinaryOperator {

  override val L = LocalTimeType
  override val R = LocalDateType

  override def evaluate(leftValue: Value[LocalTime], rightValue: Value[LocalDate], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The location passes through unchanged, so the result is tagged with this expression's
    // position.
    LocalDateAppendLocalTimeOperator.evaluate(rightValue, leftValue, location)
  }
}
