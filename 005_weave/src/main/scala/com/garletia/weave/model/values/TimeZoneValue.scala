/*
 * Wraps a fixed UTC offset as a primitive TimeZoneType value. It uses the same coerce-then-compare
 * pattern as the time value and takes snapshots through MaterializedTimeZoneValue. The companion
 * accepts either a ZoneOffset or a string. A string is reduced to a single offset once, at
 * construction, so a region zone keeps only the offset in force when it was parsed and none of its
 * daylight-saving rules.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.DelegateLocationCapable
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.coercion.exception.{InvalidBooleanException, UnsupportedTypeCoercionException}
import com.garletia.weave.parser.exception.InvalidDateLiteralException
import com.garletia.weave.parser.location.LocationCapable
import org.threeten.bp.{LocalDateTime, ZoneId, ZoneOffset}
import spire.math.Number

import scala.util.Try

trait TimeZoneValue extends Value[ZoneOffset] with PrimitiveValue {
  type T = ZoneOffset

  override def valueType(implicit ctx: EvaluationContext): Type = TimeZoneType

  override def materialize(implicit ctx: EvaluationContext): Value[ZoneOffset] = new MaterializedTimeZoneValue(evaluate, this, schema)

  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    try {
      evaluate == TimeZoneType.coerce(value).evaluate
    } catch {
      case _: UnsupportedTypeCoercionException => false
      case _: InvalidBooleanException => false
    }
  }

  /**
   * ZoneOffset orders larger offsets first, so comparing +02:00 against +01:00 gives a negative
   * number. Coercion failures are not caught here.
   */
  override def compareTo(compareTo: Value[_])(implicit ctx: EvaluationContext): Number = {
    val resultValue = evaluate
    val toValue = TimeZoneType.coerce(compareTo).evaluate
    Number(resultValue.compareTo(toValue))
  }
}

object TimeZoneValue {
  def apply(value: ZoneOffset, delegate: LocationCapable, schema : Option[Value[Schema]]): TimeZoneValue = new MaterializedTimeZoneValue(value, delegate, schema)

  def apply(value: ZoneOffset, delegate: LocationCapable): TimeZoneValue = new MaterializedTimeZoneValue(value, delegate, None)

  /**
   * For "+05:30" the first attempt succeeds. For a region id such as "Europe/Paris" the result is
   * +01:00 or +02:00, depending on the date when the call runs. Text that neither form accepts
   * raises InvalidDateLiteralException, which carries the delegate's location and the raw text.
   */
  def apply(value: String, delegate: LocationCapable, schema : Option[Value[Schema]]): TimeZoneValue = {
    // Parse as an offset first, then as a (possibly short) zone id resolved at the current time
    val timeZone = Try(ZoneOffset.of(value)).
      orElse(Try(LocalDateTime.now().atZone(ZoneId.of(value, ZoneId.SHORT_IDS)).getOffset)).
      getOrElse(throw new InvalidDateLiteralException(delegate.location, value))
    apply(timeZone, delegate, schema)
  }
}

class MaterializedTimeZoneValue(val value: ZoneOffset, override val delegate : LocationCapable, theSchema:  Option[Value[Schema]]) extends TimeZoneValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): ZoneOffset = value

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema

  override def materialize(implicit ctx: EvaluationContext): Value[ZoneOffset] = this

}
