/*
 * Models local date-time values for expression evaluation. The trait reports LocalDateTimeType as
 * its type. It defines similarity and ordering by coercing the other operand through
 * LocalDateTimeType and comparing the evaluated LocalDateTime values. The materialized class holds
 * an already evaluated LocalDateTime together with a location delegate and an optional schema. The
 * companion apply builds that class with an unknown location and no schema unless they are given.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.{DelegateLocationCapable, UnknownLocationCapable}
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.coercion.exception.{InvalidBooleanException, UnsupportedTypeCoercionException}
import com.garletia.weave.parser.location.LocationCapable
import org.threeten.bp.LocalDateTime
import spire.math._
import spire.implicits._

trait LocalDateTimeValue extends Value[LocalDateTime] with PrimitiveValue {
  type T = LocalDateTime

  override def valueType(implicit ctx: EvaluationContext): Type = LocalDateTimeType

  /**
   * Evaluates once and wraps the result, passing this value as the location delegate and keeping
   * its current schema.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[LocalDateTime] = new MaterializedLocalDateTimeValueValue(evaluate, this, schema)

  /**
   * Coercion failures of the two caught kinds count as not similar; any other exception from
   * coercion or evaluation propagates.
   */
  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    try {
      evaluate == LocalDateTimeType.coerce(value).evaluate
    } catch {
      case _: UnsupportedTypeCoercionException => false
      case _: InvalidBooleanException => false
    }
  }

  /**
   * Coercion failures are not caught here, unlike in isSimilarTo. The int from
   * LocalDateTime.compareTo becomes a Number: negative when this is earlier, zero when equal,
   * positive when later.
   */
  override def compareTo(compareTo: Value[_])(implicit ctx: EvaluationContext): Number = {
    val resultValue = this.evaluate
    val toValue = LocalDateTimeType.coerce(compareTo).evaluate
    Number(resultValue.compareTo(toValue))
  }
}

class MaterializedLocalDateTimeValueValue(val value: LocalDateTime, override val delegate: LocationCapable, theSchema: Option[Value[Schema]]) extends LocalDateTimeValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): LocalDateTime = value

  /**
   * The value is already evaluated, so it returns itself instead of wrapping again.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[LocalDateTime] = this

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
}

object LocalDateTimeValue {
  def apply(value: LocalDateTime, delegate: LocationCapable = UnknownLocationCapable, theSchema: Option[Value[Schema]] = None) = new MaterializedLocalDateTimeValueValue(value, delegate, theSchema)
}
