/*
 * Supports offset ++ local date-time by swapping the operands and reusing
 * LocalDateTimeAppendTimeZoneOperator, so both orders attach the offset the same way.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.Value
import org.threeten.bp.{LocalDateTime, ZoneOffset}

object TimeZoneAppendLocalDateTimeOperator extends BinaryOperator {

  override val L = TimeZoneType
  override val R = LocalDateTimeType

  override def evaluate(leftValue: Value[ZoneOffset], rightValue: Value[LocalDateTime], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // Because of the swap, the right-hand date-time is evaluated before the left-hand offset.
    LocalDateTimeAppendTimeZoneOperator.evaluate(rightValue, leftValue, location)
  }
}
