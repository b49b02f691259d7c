/*
 * Execution error for a value that cannot become a number; its message quotes the value's
 * toString.
 */
package com.garletia.weave.model.values.coercion

import com.garletia.weave.engine.ExecutionException
import com.garletia.weave.model.location.Location

class InvalidNumberException(override val location: Location, val any: Any) extends ExecutionException(location) {
  override def getMessage: String = s"""Cannot convert "${any.toString}" to a number"""
}
