package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.BinaryOperator
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types.{DateTimeType, PeriodType}
import com.garletia.weave.model.values.{DateTimeValue, Value}
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.TemporalAmount

object DateTimeAdditionPeriodOperator extends BinaryOperator {

  override val L = DateTimeType

  override val R = PeriodType

  /**
   * On a ZonedDateTime, Period units move the local date-time and keep wall-clock time across
   * offset changes. A Duration moves the instant exactly.
   */
  override def evaluate(leftValue: Value[ZonedDateTime], rightValue: Value[TemporalAmount], location : LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    DateTimeValue(leftValue.evaluate.plus(rightValue.evaluate),location)
  }
}
