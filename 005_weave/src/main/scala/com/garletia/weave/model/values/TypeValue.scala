/*
 * Wraps a language type as a value of TypeType. Similarity coerces the other operand to a type and
 * compares the two with ==, and it treats the two known coercion failures as not similar. Ordering
 * is refused outright. MaterializedTypeValue holds a fixed type, its location delegate and an
 * optional schema, and it returns itself when materialized.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.DelegateLocationCapable
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types.Type
import com.garletia.weave.parser.location.LocationCapable
import com.garletia.weave.model.types.TypeType
import com.garletia.weave.model.values.coercion.exception.{InvalidBooleanException, UnsupportedTypeCoercionException}
import spire.math.Number

trait TypeValue extends Value[Type] with PrimitiveValue {

  type T = Type

  override def valueType(implicit ctx: EvaluationContext): Type = TypeType

  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = try {
    evaluate == TypeType.coerce(value).evaluate
  } catch {
    case _ : UnsupportedTypeCoercionException => false
    case _ : InvalidBooleanException => false
  }

  override def materialize(implicit ctx: EvaluationContext): TypeValue = new MaterializedTypeValue(evaluate, this, schema)

  /**
   * Types have no ordering, so every comparison throws, whatever the operand. The error reports
   * this value's location, not the operand's.
   */
  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): Number = throw new UnableToCompareException(location, TypeType)
}

object TypeValue {
  def apply(value: Type, delegate: LocationCapable, schema: Option[Value[Schema]] = None): MaterializedTypeValue = new MaterializedTypeValue(value, delegate, schema)
}

class MaterializedTypeValue(val value: Type, override val delegate: LocationCapable, asSchema: Option[Value[Schema]] = None) extends TypeValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): Type = value

  override def materialize(implicit ctx: EvaluationContext): TypeValue = this

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = asSchema
}
