/*
 * Combines a date with a wall-clock time into a LocalDateTimeValue, with no offset or zone
 * attached. LocalTimeAppendLocalDateOperator reuses this for the reversed operand order.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.types.{LocalDateType, LocalTimeType}
import com.garletia.weave.model.values.{LocalDateTimeValue, Value}
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator
import org.threeten.bp.{LocalDate, LocalTime}

object LocalDateAppendLocalTimeOperator extends BinaryOperator {

  override val L = LocalDateType
  override val R = LocalTimeType

  override def evaluate(leftValue: Value[LocalDate], rightValue: Value[LocalTime], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // LocalDate.atTime copies the date and time fields unchanged, so a date plus 10:30 gives that
    // date at 10:30.
    LocalDateTimeValue(leftValue.evaluate.atTime(rightValue.evaluate), location)
  }
}
