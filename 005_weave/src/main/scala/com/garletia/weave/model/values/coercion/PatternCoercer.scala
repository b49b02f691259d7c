/*
 * Coerces a value to a PatternValue by evaluating it in the given context. Only a result that is
 * already a Pattern is accepted, and it is wrapped with the supplied location; anything else
 * raises UnsupportedTypeCoercionException.
 */
package com.garletia.weave.model.values.coercion

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.model.structure.schema.Schema
import com.garletia.weave.model.types.PatternType
import com.garletia.weave.model.values.coercion.exception.UnsupportedTypeCoercionException
import com.garletia.weave.model.values.{Pattern, PatternValue, Value}

object PatternCoercer extends ValueCoercer[PatternValue] {
  override def coerce(c: Value[_], schema: Option[Value[Schema]], locationCapable: LocationCapable)(implicit ctx: EvaluationContext): PatternValue = c.evaluate match {
    case result : Pattern => PatternValue(result, locationCapable)
    // The error reports the original value's own location and type rather than the location passed
    // in.
    case _ => throw new UnsupportedTypeCoercionException(c.location, c.valueType, PatternType)
  }
}
