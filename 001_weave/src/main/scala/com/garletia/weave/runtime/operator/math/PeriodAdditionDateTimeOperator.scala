/*
 * Handles period + date-time, the mirror of DateTimeAdditionPeriodOperator. The operands are
 * swapped inside evaluate: the right-hand ZonedDateTime is evaluated and receives the left amount
 * through plus.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.{DateTimeType, PeriodType}
import com.garletia.weave.model.values.{DateTimeValue, Value}
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.TemporalAmount

object PeriodAdditionDateTimeOperator extends BinaryOperator {

  override val L = PeriodType

  override val R = DateTimeType

  override def evaluate(leftValue: Value[TemporalAmount], rightValue: Value[ZonedDateTime], location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The receiver is evaluated first, so rightValue.evaluate runs before leftValue.evaluate here.
    DateTimeValue(rightValue.evaluate.plus(leftValue.evaluate),location)
  }
}
