/*
 * Represents string values. StringValue builds type, similarity, comparison and materialization on
 * top of evaluate. MaterializedStringValue, created by StringValue.apply, holds an already
 * computed string, an optional schema and a location delegate.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.{DelegateLocationCapable, UnknownLocationCapable}
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types.{StringType, _}
import com.garletia.weave.model.values.coercion.exception.{InvalidBooleanException, UnsupportedTypeCoercionException}
import com.garletia.weave.parser.location.LocationCapable
import spire.math.Number

object StringValue {
  def apply(value: String, delegate : LocationCapable = UnknownLocationCapable,
            schema: Option[Value[Schema]] = None) = new MaterializedStringValue(value, schema, delegate)
  class MaterializedStringValue(val value: String, s : Option[Value[Schema]], override val delegate: LocationCapable) extends StringValue with DelegateLocationCapable {
    override def evaluate(implicit ctx: EvaluationContext): String = value

    override def materialize(implicit ctx: EvaluationContext): StringValue = this

    override def schema(implicit ctx: EvaluationContext) = s
  }
}

trait StringValue extends Value[String] with PrimitiveValue {

  /**
    * The types of the values
    */
  type T = String

  /**
    * The wtype for the data represented by these values
    */
  override def valueType(implicit ctx: EvaluationContext): Type = StringType

  /**
   * Coerces the other value to a string and compares the text; the two caught coercion failures
   * give false rather than being thrown.
   */
  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    try {
      evaluate == StringType.coerce(value).evaluate
    } catch {
      case _: UnsupportedTypeCoercionException => false
      case _: InvalidBooleanException => false
    }

  }

  /**
   * Materialize the values in case that it's is a lazy-value
   */
  override def materialize(implicit ctx: EvaluationContext): Value[String] = {
    // Passes this value as the location delegate so the copy reports the same location.
    new StringValue.MaterializedStringValue(evaluate, schema, this)
  }

  override def compareTo(compareTo: Value[_])(implicit ctx: EvaluationContext): Number = {
    // Uses lexicographic String.compareTo, so "a" against "b" gives a negative number; coercion
    // errors propagate here.
    Number(evaluate.compareTo(StringType.coerce(compareTo).evaluate))
  }
}
