/*
 * Execution error for a coercion between two types that have no conversion; the message gives both
 * type names.
 */
package com.garletia.weave.model.values.coercion

import com.garletia.weave.engine.ExecutionException
import com.garletia.weave.model.location.Location
import com.garletia.weave.model.types.Type

class UnsupportedTypeCoercionException(location: Location, val from: Type, val to: Type) extends ExecutionException(location) {
  override def getMessage: String = s"Cannot coerce a ${from.name} to a ${to.name}"
}
