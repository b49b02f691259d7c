package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.{DelegateLocationCapable, UnknownLocationCapable}
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types.{DateTimeType, Type}
import com.garletia.weave.model.values.coercion.exception.{InvalidBooleanException, UnsupportedTypeCoercionException}
import com.garletia.weave.parser.location.{LocationCapable, UnknownLocation}
import org.threeten.bp.ZonedDateTime
import spire.math.Number

trait DateTimeValue extends Value[ZonedDateTime] with PrimitiveValue {
  type T = ZonedDateTime

  override def valueType(implicit ctx: EvaluationContext): Type = DateTimeType

  /**
   * Evaluates once and keeps that result, so a clock-based value such as now() is pinned to a
   * single reading.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[ZonedDateTime] = new MaterializedDateTimeValue(evaluate, this, schema)

  /**
    * Validates if the current value is similar to the given other value.
    * Similar means even with the same value, they could have different representations, for example, objects
    * could be equivalent even if the property definition is in different order.
    * Array(1,2) and Array(1,2) are similar but Array(1,2) and Array(2,1) are not.
    * {a: 2, b: 3} and {b: 3, a: 2} are similar but {a: 2, b: 3} and {b: 3, a: 3} are not
    *
    * @param value the other value to compare
    * @return
    */
  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    // Only these two coercion failures count as "not similar"; any other exception still
    // propagates to the caller.
    try {
      // ZonedDateTime equality needs the same local date-time, offset and zone, so one instant
      // shown in two zones is not similar.
      evaluate == DateTimeType.coerce(value).evaluate
    } catch {
      case _: UnsupportedTypeCoercionException => false
      case _: InvalidBooleanException => false
    }
  }

  /**
   * Unlike isSimilarTo, a value that cannot be coerced to a date-time makes this throw. Only the
   * sign of the result is meaningful.
   */
  override def compareTo(compareTo: Value[_])(implicit ctx: EvaluationContext): Number = {
    val resultValue = evaluate
    val toValue = DateTimeType.coerce(compareTo).evaluate
    Number(resultValue.compareTo(toValue))
  }
}

/**
 * Location is taken from the delegate, typically the value this one was materialized from.
 */
class MaterializedDateTimeValue(val value : ZonedDateTime, override val delegate : LocationCapable, theSchema : Option[Value[Schema]]) extends DateTimeValue
  with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): ZonedDateTime = value

  override def materialize(implicit ctx: EvaluationContext): Value[ZonedDateTime] = this

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
}

object DateTimeValue {

  def apply(value : ZonedDateTime, locationCapable: LocationCapable = UnknownLocationCapable, schema : Option[Value[Schema]] = None) : MaterializedDateTimeValue =
    new MaterializedDateTimeValue(value, locationCapable, schema)

  /**
   * Every evaluate reads the clock again, so two evaluations can differ. Materialize it to keep
   * one instant.
   */
  def now() : DateTimeValue = new DateTimeValue {
    /**
      * Evaluates the date time value resolving the zoned datetime using the system clock and default time-zone.
      *
      * @param ctx the context required for the evaluation
      * @return
      */
    override def evaluate(implicit ctx: EvaluationContext): ZonedDateTime = ZonedDateTime.now

    override def location(): com.garletia.weave.parser.location.Location = UnknownLocation
  }
}
