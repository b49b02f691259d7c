/*
 * Covers the reversed order, offset time ++ date, by swapping the operands and delegating to
 * LocalDateAppendTimeOperator, which gives the same zoned date-time as date ++ time.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.Value
import org.threeten.bp.{LocalDate, OffsetTime}

object TimeAppendLocalDateOperator extends BinaryOperator {

  override val L = TimeType
  override val R = LocalDateType

  override def evaluate(leftValue: Value[OffsetTime], rightValue: Value[LocalDate], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The delegate evaluates its left argument first, so here the date is evaluated before the
    // time.
    LocalDateAppendTimeOperator.evaluate(rightValue, leftValue, location)
  }
}
