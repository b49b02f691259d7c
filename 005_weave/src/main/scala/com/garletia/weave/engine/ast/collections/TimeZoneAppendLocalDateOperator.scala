/*
 * Supports offset ++ date by swapping the operands and reusing LocalDateAppendTimeZoneOperator,
 * which gives midnight of that date at the offset.
 */
package com.garletia.weave.engine.ast.collections

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.Value
import org.threeten.bp.{LocalDate, ZoneOffset}

object TimeZoneAppendLocalDateOperator extends BinaryOperator {

  override val L = TimeZoneType
  override val R = LocalDateType

  override def evaluate(leftValue: Value[ZoneOffset], rightValue: Value[LocalDate], location: LocationCapable)(implicit ctx: EvaluationContext): Value[_] = {
    // The evaluation order follows the delegate, so the right-hand date is evaluated before the
    // left-hand offset.
    LocalDateAppendTimeZoneOperator.evaluate(rightValue, leftValue, location)
  }
}
