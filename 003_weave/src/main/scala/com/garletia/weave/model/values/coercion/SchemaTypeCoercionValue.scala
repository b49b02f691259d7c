/*
 * Exposes the schema attached to a wrapped value as a schema value in its own right, and evaluates
 * that schema on demand.
 */
package com.garletia.weave.model.values.coercion

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.location.{DelegateLocationCapable, LocationCapable}
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.values.{SchemaValue, Value}

class  SchemaTypeCoercionValue(val c: Value) extends SchemaValue with DelegateLocationCapable {
  override val delegate: LocationCapable = c

  override def evaluate(implicit ctx: EvaluationContext): Schema = c.schema match {
    // A value without a schema evaluates to null.
    case None => null
    case Some(schemaValue) => schemaValue.evaluate
  }
}
