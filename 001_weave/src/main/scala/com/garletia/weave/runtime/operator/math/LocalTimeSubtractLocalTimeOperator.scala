/*
 * Subtracts one time of day from another, with no date or offset, and returns a PeriodValue over a
 * threeten Duration.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.LocalTimeType
import com.garletia.weave.model.values.{PeriodValue, Value}
import org.threeten.bp.LocalTime

object LocalTimeSubtractLocalTimeOperator extends BinaryOperator{

  override val L = LocalTimeType

  override val R = LocalTimeType

  /**
   * Duration.between uses the left time as the start and the right time as the end, both within a
   * single day. The span's size therefore stays under 24 hours.
   */
  override def evaluate(leftValue: Value[LocalTime], rightValue: Value[LocalTime], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    PeriodValue(org.threeten.bp.Duration.between(leftValue.evaluate, rightValue.evaluate))
  }
}
