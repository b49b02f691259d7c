/*
 * Subtracts one local date-time from another, with no zone involved, and returns a PeriodValue
 * that wraps an exact threeten Duration.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.LocalDateTimeType
import com.garletia.weave.model.values.{PeriodValue, Value}
import org.threeten.bp.{Duration, LocalDateTime}

object LocalDateTimeSubtractLocalDateTimeOperator extends BinaryOperator{

  override val L = LocalDateTimeType

  override val R = LocalDateTimeType

  /**
   * The left value is the start and the right value the end of Duration.between. The result counts
   * elapsed seconds and nanoseconds, not calendar fields.
   */
  override def evaluate(leftValue: Value[LocalDateTime], rightValue: Value[LocalDateTime], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    PeriodValue(Duration.between(leftValue.evaluate, rightValue.evaluate))
  }
}
