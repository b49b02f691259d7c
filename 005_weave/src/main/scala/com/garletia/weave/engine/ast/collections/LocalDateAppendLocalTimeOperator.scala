/*
 * Combines a date-only value with a time-only value into a local date-time with no zone or offset,
 * with the date taken from the left operand.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.{LocalDateTimeValue, Value}
import org.threeten.bp.{LocalDate, LocalTime}

object LocalDateAppendLocalTimeOperator extends BinaryOperator {

  override val L = LocalDateType
  override val R = LocalTimeType

  override def evaluate(leftValue: Value[LocalDate], rightValue: Value[LocalTime], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // For example, a date combined with 10:30 gives that same date at 10:30.
    LocalDateTimeValue(leftValue.evaluate().atTime(rightValue.evaluate()), location)
  }
}
