/*
 * Subtracts one zoned date-time from another and returns a PeriodValue holding a threeten
 * Duration, which is an exact span of seconds and nanoseconds.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.DateTimeType
import com.garletia.weave.model.values.{PeriodValue, Value}
import org.threeten.bp.{Duration, ZonedDateTime}

object DateTimeSubtractDateTimeOperator extends BinaryOperator{

  override val L = DateTimeType

  override val R = DateTimeType

  /**
   * Duration.between takes the left value as its start and the right value as its end, so the two
   * arguments must stay in this order.
   */
  override def evaluate(leftValue: Value[ZonedDateTime], rightValue: Value[ZonedDateTime], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    PeriodValue(Duration.between(leftValue.evaluate, rightValue.evaluate))
  }
}
