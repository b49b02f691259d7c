/*
 * Exception raised when a read source string has no protocol prefix.
 */
package com.garletia.weave.engine.function

import com.garletia.weave.engine.exception.ExecutionException
import com.garletia.weave.parser.ast.capabilities.location.Location

class EmptyProtocolException(override val location: Location) extends ExecutionException(location) {
  // The location must be non-null because the error is reported against it.
  assert(location != null)

  override def getMessage(): String = "Protocol can't be empty."
}
