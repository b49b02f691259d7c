/*
 * Models amounts of time held as TemporalAmount, which can be a date-based Period or a time-based
 * Duration. The companion overloads build materialized values from an amount or from an ISO-8601
 * string, and use an unknown location and no schema where these are not given. Similarity uses
 * each amount's own equality, and ordering is not supported.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.{DelegateLocationCapable, UnknownLocationCapable}
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types.{PeriodType, Type}
import com.garletia.weave.model.values.coercion.exception.{InvalidBooleanException, UnsupportedTypeCoercionException}
import com.garletia.weave.parser.location.LocationCapable
import org.threeten.bp.{Duration, Period}
import org.threeten.bp.temporal.TemporalAmount
import spire.math.Number

import scala.collection.JavaConversions._

trait PeriodValue extends Value[TemporalAmount] with PrimitiveValue {
  type T = TemporalAmount

  override def valueType(implicit ctx: EvaluationContext): Type = PeriodType

  override def materialize(implicit ctx: EvaluationContext): Value[TemporalAmount] = new MaterializedPeriodValue(evaluate, this, schema)

  /**
   * Equality is that of the underlying classes. PT60M and PT1H parse to equal Durations, but P12M
   * and P1Y are different Periods, and a Duration never equals a Period. Only the two caught
   * coercion errors return false.
   */
  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = try {
    evaluate == PeriodType.coerce(value).evaluate
  } catch {
    case e: UnsupportedTypeCoercionException => false
    case e: InvalidBooleanException => false
  }

  /**
   * Every comparison throws, and the error carries this value's location.
   */
  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = throw new UnableToCompareException(location(), PeriodType)
}

object PeriodValue {
  def apply(value: TemporalAmount, delegate: LocationCapable, theSchema : Option[Value[Schema]]) = new MaterializedPeriodValue(value, delegate, theSchema)

  def apply(value: TemporalAmount, delegate: LocationCapable):MaterializedPeriodValue = new MaterializedPeriodValue(value, delegate, None)

  /**
   * Delegates to the two-argument overload, which in turn supplies no schema.
   */
  def apply(value: TemporalAmount): MaterializedPeriodValue = apply(value, UnknownLocationCapable)

  /**
   * A 'T' marks a time part. So "PT2H" and "P1DT2H" go to Duration.parse, and "P3D" goes to
   * Period.parse. If the text is malformed, the chosen parser throws.
   */
  def apply(value: String, delegate: LocationCapable, theSchema : Option[Value[Schema]]):MaterializedPeriodValue = {
    val isDuration = value.contains('T')
    new MaterializedPeriodValue(if(isDuration) Duration.parse(value) else Period.parse(value), delegate, theSchema)
  }
}

class MaterializedPeriodValue(val value: TemporalAmount, override val delegate: LocationCapable, theSchema : Option[Value[Schema]]) extends PeriodValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): TemporalAmount = value

  /**
   * Returns itself, since the stored amount is already fixed.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[TemporalAmount] = this

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
}
