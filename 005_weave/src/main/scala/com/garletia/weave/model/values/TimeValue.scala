/*
 * Wraps a time of day with a UTC offset as a primitive TimeType value. Both similarity and
 * ordering first coerce the other operand through TimeType and then work on the two OffsetTime
 * results. The materialize method freezes the evaluated time into MaterializedTimeValue, together
 * with a location delegate and a schema. The companion builds these frozen values, with an unknown
 * location and no schema by default.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.{DelegateLocationCapable, UnknownLocationCapable}
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.coercion.exception.{InvalidBooleanException, UnsupportedTypeCoercionException}
import com.garletia.weave.parser.location.LocationCapable
import org.threeten.bp.OffsetTime
import spire.math.Number

trait TimeValue extends Value[OffsetTime] with PrimitiveValue {
  type T = OffsetTime

  override def valueType(implicit ctx: EvaluationContext): Type = TimeType

  override def materialize(implicit ctx: EvaluationContext): Value[OffsetTime] = new MaterializedTimeValue(evaluate, this, schema)

  /**
   * Similar means equal after coercion, so the local time and the offset must both match. Only the
   * two caught coercion failures give false; any other exception escapes.
   */
  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    try {
      evaluate == TimeType.coerce(value).evaluate
    } catch {
      case _: UnsupportedTypeCoercionException => false
      case _: InvalidBooleanException => false
    }
  }

  /**
   * Unlike isSimilarTo, a failed coercion propagates from here. Only the sign of the wrapped
   * OffsetTime comparison carries meaning.
   */
  override def compareTo(compareTo: Value[_])(implicit ctx: EvaluationContext): Number = {
    val resultValue = evaluate
    val toValue = TimeType.coerce(compareTo).evaluate
    Number(resultValue.compareTo(toValue))
  }
}

object TimeValue {
  def apply(value : OffsetTime, delegate : LocationCapable = UnknownLocationCapable, theSchema: Option[Value[Schema]] = None) : MaterializedTimeValue = {
    new MaterializedTimeValue(value, delegate, theSchema)
  }
}

class MaterializedTimeValue(val value: OffsetTime, override val delegate: LocationCapable, theSchema: Option[Value[Schema]]) extends TimeValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): OffsetTime = value

  override def materialize(implicit ctx: EvaluationContext): Value[OffsetTime] = this

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
}
