/*
 * Attaches a UTC offset to a time-only value, yielding an offset time with no date part.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.{TimeValue, Value}
import org.threeten.bp.{LocalTime, ZoneOffset}

object LocalTimeAppendTimeZoneOperator extends BinaryOperator {

  override val L = LocalTimeType
  override val R = TimeZoneType

  override def evaluate(leftValue: Value[LocalTime], rightValue: Value[ZoneOffset], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The clock fields are kept as given, so 08:15 with +01:00 becomes 08:15+01:00, and the offset
    // never shifts the time.
    TimeValue(leftValue.evaluate().atOffset(rightValue.evaluate()), location)
  }
}
