/*
 * Adds a period to a zoned date-time that stands on the left; PeriodAdditionDateTimeOperator
 * covers the reverse order. Both operands are evaluated, and ZonedDateTime.plus computes the sum,
 * which becomes a new DateTimeValue.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{DateTimeType, PeriodType}
import com.garletia.weave.model.values.{DateTimeValue, Value}
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.TemporalAmount

object DateTimeAdditionPeriodOperator extends BinaryOperator {

  override val L = DateTimeType

  override val R = PeriodType

  override def evaluate(leftValue: Value[ZonedDateTime], rightValue: Value[TemporalAmount], location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // plus returns a new ZonedDateTime in the same zone; the evaluated left value is not modified.
    DateTimeValue(leftValue.evaluate.plus(rightValue.evaluate),location)
  }
}
