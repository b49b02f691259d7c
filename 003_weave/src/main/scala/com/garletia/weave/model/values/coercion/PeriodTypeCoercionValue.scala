/*
 * Coerces a value to a temporal amount. Values already typed as periods pass through, strings are
 * parsed as ISO-8601 durations or periods, and any other source type fails. Location and schema
 * come from the wrapped value.
 */
package com.garletia.weave.model.values.coercion

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.location.{DelegateLocationCapable, LocationCapable}
import com.garletia.weave.model.types.{PeriodType, StringType, Type}
import com.garletia.weave.model.values.{PeriodValue, SchemaValue, Value}
import org.threeten.bp.{Duration, Period}
import org.threeten.bp.format.DateTimeParseException
import org.threeten.bp.temporal.TemporalAmount

class PeriodTypeCoercionValue(val c: Value) extends PeriodValue with DelegateLocationCapable {
  override val delegate: LocationCapable = c
  override def evaluate(implicit ctx: EvaluationContext):TemporalAmount = {
    c.valueType match {
      case sourceType: Type if sourceType.isAssignableFrom(PeriodType) =>
        c.evaluate.asInstanceOf[TemporalAmount]
      case sourceType: Type if sourceType.isAssignableFrom(StringType) =>
        val str = c.evaluate.asInstanceOf[String]
        try {
          // A time part ('T') means a duration, otherwise a date based period
          if(str.contains('T'))
            Duration.parse(str)
          else
            // For example "P1Y2M" becomes a Period, while "PT2H" contains 'T' and becomes a
            // Duration.
            Period.parse(str)
        } catch {
          // A malformed string is reported as a String-to-Period coercion failure, and the parse
          // error itself is not kept.
          case e: DateTimeParseException => throw new UnsupportedTypeCoercionException(c.location(), StringType, PeriodType)
        }
      case _ => throw new UnsupportedTypeCoercionException(c.location(), c.valueType, this.valueType)
    }
  }

  override def schema(implicit ctx: EvaluationContext):Option[SchemaValue] = c.schema
}
