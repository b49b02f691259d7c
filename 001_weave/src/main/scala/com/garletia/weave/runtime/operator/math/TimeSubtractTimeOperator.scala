/*
 * Subtracts one offset time from another and returns a PeriodValue that wraps a threeten Duration.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.runtime.operator.BinaryOperator
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.TimeType
import com.garletia.weave.model.values.{PeriodValue, Value}
import org.threeten.bp.{Duration, OffsetTime}

object TimeSubtractTimeOperator extends BinaryOperator{

  override val L = TimeType

  override val R = TimeType

  /**
   * The left time is the start and the right time the end of Duration.between. Offsets are taken
   * into account when the gap is measured.
   */
  override def evaluate(leftValue: Value[OffsetTime], rightValue: Value[OffsetTime], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    PeriodValue(Duration.between(leftValue.evaluate, rightValue.evaluate))
  }
}
