/*
 * Attaches an offset to a wall-clock time and produces an offset TimeValue.
 * TimeZoneValueAppendLocalTimeOperator delegates here when the offset comes first.
 */
package com.garletia.weave.runtime.operator.collections

import com.garletia.weave.model.types.{LocalTimeType, TimeZoneType}
import com.garletia.weave.model.values.{TimeValue, Value}
import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.runtime.operator.BinaryOperator
import org.threeten.bp.{LocalTime, ZoneOffset}

object LocalTimeAppendTimeZoneOperator extends BinaryOperator {

  override val L = LocalTimeType
  override val R = TimeZoneType

  override def evaluate(leftValue: Value[LocalTime], rightValue: Value[ZoneOffset], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // atOffset keeps the clock fields and adds the offset, so 10:30 with +02:00 becomes
    // 10:30+02:00 without shifting the hour.
    TimeValue(leftValue.evaluate.atOffset(rightValue.evaluate), location)
  }
}
