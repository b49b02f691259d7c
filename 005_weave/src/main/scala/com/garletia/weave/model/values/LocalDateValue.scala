/*
 * Models local date values with the same structure as the date-time values: similarity and
 * ordering coerce the other operand through LocalDateType, and materialization captures an
 * evaluated LocalDate with its location delegate and schema. The companion offers several
 * constructors. Most take a LocalDate directly, with defaults of an unknown location and no
 * schema. One parses a literal string.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.{DelegateLocationCapable, UnknownLocationCapable}
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.coercion.exception.{InvalidBooleanException, UnsupportedTypeCoercionException}
import com.garletia.weave.parser.location.LocationCapable
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import spire.math._
import spire.implicits._

import scala.util.Try

trait LocalDateValue extends Value[LocalDate] with PrimitiveValue {
  type T = LocalDate

  override def valueType(implicit ctx: EvaluationContext): Type = LocalDateType

  /**
   * Evaluates once, then keeps this value as the location delegate so the materialized copy
   * reports the same position.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[LocalDate] = new MaterializedLocalDateValue(evaluate, this, schema)

  /**
   * Returns false only for the two caught coercion exceptions; anything else thrown still
   * propagates to the caller.
   */
  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    try {
      evaluate == LocalDateType.coerce(value).evaluate
    } catch {
      case _: UnsupportedTypeCoercionException => false
      case _: InvalidBooleanException => false
    }
  }

  /**
   * Coercion errors propagate. The result's sign follows LocalDate.compareTo, so an earlier date
   * gives a negative Number.
   */
  override def compareTo(compareTo: Value[_])(implicit ctx: EvaluationContext): Number = {
    val resultValue = this.evaluate
    val toValue = LocalDateType.coerce(compareTo).evaluate
    Number(resultValue.compareTo(toValue))
  }
}

class MaterializedLocalDateValue(val value: LocalDate, val delegate: LocationCapable, theSchema: Option[Value[Schema]]) extends LocalDateValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): LocalDate = value

  /**
   * Already materialized, so repeated calls return the same instance.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[LocalDate] = this

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
}

object LocalDateValue {
  /**
   * Same as the three-argument form with no schema.
   */
  def apply(value: LocalDate, delegate: LocationCapable): LocalDateValue = new MaterializedLocalDateValue(value, delegate, None)

  def apply(value: LocalDate): LocalDateValue = apply(value, UnknownLocationCapable)

  def apply(value: LocalDate, delegate: LocationCapable, schema: Option[Value[Schema]]): LocalDateValue = new MaterializedLocalDateValue(value, delegate, schema)

  /**
   * If all three formats fail, get rethrows the failure of the last (ordinal) attempt. Earlier
   * failures are discarded.
   */
  def apply(literalValue: String, delegate: LocationCapable, schema: Option[Value[Schema]]): LocalDateValue = {
    // Tries ISO local date, then ISO week date, then ISO ordinal date
    val value = Try(LocalDate.parse(literalValue))
      .orElse(Try(LocalDate.parse(literalValue, DateTimeFormatter.ISO_WEEK_DATE)))
      .orElse(Try(LocalDate.parse(literalValue, DateTimeFormatter.ISO_ORDINAL_DATE)))
      .get
    new MaterializedLocalDateValue(value, delegate, schema)
  }
}
