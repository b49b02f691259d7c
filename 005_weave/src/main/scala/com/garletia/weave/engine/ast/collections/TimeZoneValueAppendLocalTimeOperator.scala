/*
 * Supports offset ++ local time by swapping the operands and reusing
 * LocalTimeAppendTimeZoneOperator, which yields the same offset time as local time ++ offset.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.Value
import org.threeten.bp.{LocalTime, ZoneOffset}

object TimeZoneValueAppendLocalTimeOperator extends BinaryOperator {

  override val L = TimeZoneType
  override val R = LocalTimeType

  override def evaluate(leftValue: Value[ZoneOffset], rightValue: Value[LocalTime], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The swap makes the right-hand time evaluate before the left-hand offset.
    LocalTimeAppendTimeZoneOperator.evaluate(rightValue, leftValue, location)
  }
}
