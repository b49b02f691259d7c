/*
 * Number primitives in two forms: lazy values that compute a spire Number on each evaluation, and
 * materialized values that hold a fixed number. Materializing evaluates once and keeps the schema
 * and location of the source value. Similarity and comparison first coerce the other value through
 * NumberType.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.capabilities.{DelegateLocationCapable, EmptyLocationCapable}
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.values.coercion.exception.{InvalidBooleanException, UnsupportedTypeCoercionException}
import com.garletia.weave.model.{EvaluationContext, types}
import com.garletia.weave.parser.location.LocationCapable
import spire.math.Number

trait NumberValue extends Value[Number] with PrimitiveValue {
  type T = Number

  override def valueType(implicit ctx : EvaluationContext): types.Type = types.NumberType

  override def materialize(implicit ctx : EvaluationContext): Value[Number] = new NumberValue.MaterializedNumberValue(this.evaluate, this.schema, this)

  override def isSimilarTo(value: Value[_])(implicit ctx : EvaluationContext): Boolean = {
    try {
      // Only these two coercion errors turn into "not similar"; any other exception still
      // propagates.
      this.evaluate == types.NumberType.coerce(value).evaluate
    } catch {
      case _: UnsupportedTypeCoercionException => false
      case _: InvalidBooleanException => false
    }
  }

  /**
   * Unlike isSimilarTo, a coercion failure here is not caught and reaches the caller.
   */
  override def compareTo(compareTo: Value[_])(implicit ctx : EvaluationContext): Number = {
    val resultValue = evaluate
    val toValue = types.NumberType.coerce(compareTo).evaluate
    // The Int from compare is negative, zero or positive, and it is wrapped as a Number: comparing
    // 3 with 5 gives a negative result.
    Number(resultValue.compare(toValue))
  }
}

object NumberValue {

  /**
   * Each evaluation draws a new number. Materializing keeps one draw, so repeated reads then
   * agree.
   */
  def random(): NumberValue = new NumberValue with EmptyLocationCapable {
    override def evaluate(implicit ctx : EvaluationContext): Number = Number(Math.random())
  }

  /**
   * The location is delegated to the value it was materialized from, and the schema is the one
   * passed in.
   */
  class MaterializedNumberValue(val value: Number, s: Option[Value[Schema]], override val delegate: LocationCapable) extends NumberValue with DelegateLocationCapable {
    override def evaluate(implicit ctx : EvaluationContext): Number = value

    override def materialize(implicit ctx : EvaluationContext): Value[Number] = this

    override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = s

    override def toString: String = value.toString
  }

  def apply(value: Number, delegate: LocationCapable, schema: Option[Value[Schema]] = None) =
    new MaterializedNumberValue(value, schema, delegate)

  def apply(value: Number) =
    // A fresh empty location and no schema.
    new MaterializedNumberValue(value, None, new EmptyLocationCapable{})
}
