/*
 * Represents time-of-day values. The trait builds type, similarity and ordering on an abstract
 * evaluate, and MaterializedLocalTimeValue holds a fixed LocalTime with its location delegate and
 * optional schema. Both comparisons first coerce the other operand through LocalTimeType, then
 * compare the two LocalTime results.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.{DelegateLocationCapable, UnknownLocationCapable}
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types.{LocalTimeType, Type}
import com.garletia.weave.model.values.coercion.exception.{InvalidBooleanException, UnsupportedTypeCoercionException}
import com.garletia.weave.parser.location.LocationCapable
import org.threeten.bp.LocalTime
import spire.math.Number

trait LocalTimeValue extends Value[LocalTime] with PrimitiveValue {
  type T = LocalTime

  override def valueType(implicit ctx: EvaluationContext): Type = LocalTimeType

  /**
   * Snapshots the current evaluation and schema, with this value serving as the location delegate
   * of the snapshot.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[LocalTime] = new MaterializedLocalTimeValue(evaluate, this, schema)

  /**
   * The two caught coercion failures count as not similar; any other exception still propagates.
   */
  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    try {
      evaluate == LocalTimeType.coerce(value).evaluate
    } catch {
      case e: UnsupportedTypeCoercionException => false
      case e: InvalidBooleanException => false
    }
  }

  /**
   * Unlike isSimilarTo, this does not catch coercion errors. Only the sign of LocalTime.compareTo
   * matters: 09:00 against 10:30 gives a negative number.
   */
  override def compareTo(compareTo: Value[_])(implicit ctx: EvaluationContext): Number = {
    val resultValue = this.evaluate
    val toValue = LocalTimeType.coerce(compareTo).evaluate
    Number(resultValue.compareTo(toValue))
  }
}

object LocalTimeValue {
  /**
   * If omitted, the location is unknown and there is no schema.
   */
  def apply(value: LocalTime, delegate: LocationCapable = UnknownLocationCapable, theSchema: Option[Value[Schema]] = None): MaterializedLocalTimeValue = new MaterializedLocalTimeValue(value, delegate, theSchema)
}

class MaterializedLocalTimeValue(val value: LocalTime, override val delegate: LocationCapable, theSchema: Option[Value[Schema]]) extends LocalTimeValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): LocalTime = value

  /**
   * Already holds a fixed value, so it returns itself instead of wrapping again.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[LocalTime] = this

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
}
