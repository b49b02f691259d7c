/*
 * Coerces a wrapped value to a URI on each evaluation, choosing the conversion from the wrapped
 * value's declared type, and takes its source location and schema from the wrapped value.
 */
package com.garletia.weave.model.values.coercion

import java.net.URI

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.location.{DelegateLocationCapable, LocationCapable}
import com.garletia.weave.model.types.{StringType, UriType}
import com.garletia.weave.model.values.{SchemaValue, UriValue, Value}

class UriTypeCoercionValue(val c:Value) extends UriValue with DelegateLocationCapable {

  override def evaluate(implicit ctx: EvaluationContext): URI = {
    this.c.valueType match {
      case t if t.isAssignableFrom(UriType) => this.c.evaluate.asInstanceOf[URI]
      // Malformed text makes URI.create throw IllegalArgumentException, not the coercion exception
      // below.
      case t if t.isAssignableFrom(StringType) => URI.create(this.c.evaluate.asInstanceOf[String])
      case _ => throw new UnsupportedTypeCoercionException(this.c.location(), this.c.valueType, this.valueType)
    }
  }

  override val delegate: LocationCapable = c

  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = c.schema
}
