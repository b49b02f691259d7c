/*
 * Boolean values: a trait that compares by coercing the other side to a boolean, and a
 * materialized form that stores an evaluated boolean plus a location delegate and schema. The
 * companion's apply defaults to unknown location and no schema. TRUE_BOOL and FALSE_BOOL are defs,
 * so each call builds a fresh instance.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.{DelegateLocationCapable, UnknownLocationCapable}
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.coercion.exception.{InvalidBooleanException, UnsupportedTypeCoercionException}
import com.garletia.weave.parser.location.LocationCapable
import spire.math._

trait BooleanValue extends Value[Boolean] with PrimitiveValue {
  self =>
  type T = Boolean

  override def valueType(implicit ctx: EvaluationContext): Type = BooleanType

  /**
   * Evaluates once and keeps the result, with this value as the location source and its current
   * schema.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[Boolean] = new BooleanValue.MaterializedBooleanValue(evaluate, this, schema)

  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {
    try {
      // The other value is coerced to a boolean first; if coercion fails with either exception
      // caught below, the answer is false instead of an error.
      evaluate equals BooleanType.coerce(value).evaluate
    } catch {
      case _: UnsupportedTypeCoercionException => false
      case _: InvalidBooleanException => false
    }
  }

  override def compareTo(compareTo: Value[_])(implicit ctx: EvaluationContext): Number = {
    val resultValue = this.evaluate
    // Unlike isSimilarTo, a failed coercion here is not caught and propagates to the caller.
    val toValue = BooleanType.coerce(compareTo).evaluate
    // Booleans order false before true, so comparing true with false gives a positive number and
    // equal values give zero.
    Number(resultValue compareTo toValue)
  }
}

object BooleanValue {

  class MaterializedBooleanValue(val value: Boolean, override val delegate: LocationCapable, theSchema: Option[Value[Schema]]) extends BooleanValue with DelegateLocationCapable {
    self =>
    override def evaluate(implicit ctx: EvaluationContext) = value

    /**
     * Already evaluated, so materializing again returns the same instance.
     */
    override def materialize(implicit ctx: EvaluationContext): Value[Boolean] = this

    override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema

    override def toString: String = value.toString
  }

  def apply(value: Boolean, delegate: LocationCapable = UnknownLocationCapable, theSchema: Option[Value[Schema]] = None): MaterializedBooleanValue =
    new MaterializedBooleanValue(value, delegate, theSchema)

  def TRUE_BOOL = BooleanValue(true)
  def FALSE_BOOL = BooleanValue(false)
}
