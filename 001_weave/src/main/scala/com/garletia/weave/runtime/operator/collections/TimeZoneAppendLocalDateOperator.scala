/*
 * Accepts an offset written before a date by reversing the operands for
 * LocalDateAppendTimeZoneOperator, so either order gives the start of that date in the offset.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.types.{LocalDateType, TimeZoneType}
import com.garletia.weave.model.values.Value
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator
import org.threeten.bp.{LocalDate, ZoneOffset}

object TimeZoneAppendLocalDateOperator extends BinaryOperator {

  override val L = TimeZoneType
  override val R = LocalDateType

  override def evaluate(leftValue: Value[ZoneOffset], rightValue: Value[LocalDate], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The operands are swapped to fit the delegate's (date, offset) parameters, and the location
    // is kept.
    LocalDateAppendTimeZoneOperator.evaluate(rightValue, leftValue, location)
  }
}
