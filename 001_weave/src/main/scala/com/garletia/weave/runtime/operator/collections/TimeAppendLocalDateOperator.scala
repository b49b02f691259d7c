/*
 * Accepts an offset time written before a date by swapping the operands and delegating to
 * LocalDateAppendTimeOperator, so both orders give the same zoned DateTimeValue.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.types.{LocalDateType, TimeType}
import com.garletia.weave.model.values.Value
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator
import org.threeten.bp.{LocalDate, OffsetTime}

object TimeAppendLocalDateOperator extends BinaryOperator {

  override val L = TimeType
  override val R = LocalDateType

  override def evaluate(leftValue: Value[OffsetTime], rightValue: Value[LocalDate], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The arguments are reordered to match the delegate's (date, time) signature, and the location
    // passes through unchanged.
    LocalDateAppendTimeOperator.evaluate(rightValue, leftValue, location)
  }
}
