/*
 * Represents schemas themselves as weave values. The trait defines type, similarity by coercion,
 * materialization and a comparison that always throws. MaterializedSchemaValue keeps a fixed
 * Schema plus its own optional schema, which describes this value and is distinct from the wrapped
 * Schema.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.capabilities.DelegateLocationCapable
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types.{SchemaType, Type}
import com.garletia.weave.model.values.coercion.exception.{InvalidBooleanException, UnsupportedTypeCoercionException}
import com.garletia.weave.parser.location.LocationCapable

trait SchemaValue extends Value[Schema] {

  type T = Schema

  override def valueType(implicit ctx: EvaluationContext): Type = SchemaType

  /**
   * The other value is coerced to a schema before equality is tested. Only these two coercion
   * exceptions become false.
   */
  override def isSimilarTo(value: Value[_])(implicit ctx: EvaluationContext): Boolean = {

    try {
      this.evaluate == SchemaType.coerce(value).evaluate
    } catch {
      case e: UnsupportedTypeCoercionException => false
      case e: InvalidBooleanException => false
    }

  }

  /**
   * The copy delegates location to this value and keeps the same optional schema.
   */
  override def materialize(implicit ctx: EvaluationContext): Value[Schema] = new MaterializedSchemaValue(evaluate, this, schema)

  override def compareTo(value: Value[_])(implicit ctx: EvaluationContext): spire.math.Number = throw new UnableToCompareException(this.location(), SchemaType)

}

object SchemaValue {
  /**
   * The schema argument defaults to None, matching the constructor's default.
   */
  def apply(value: Schema, delegate: LocationCapable, schema: Option[Value[Schema]] = None): MaterializedSchemaValue = new MaterializedSchemaValue(value, delegate, schema)
}

class MaterializedSchemaValue(val value: Schema,
                              override val delegate: LocationCapable,
                              theSchema: Option[Value[Schema]] = None) extends SchemaValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): Schema = value

  override def materialize(implicit ctx: EvaluationContext): Value[Schema] = this

  override def schema(implicit ctx: EvaluationContext): Option[Value[Schema]] = theSchema
}
