/*
 * Raised when a referenced name resolves to no variable; the message quotes that name.
 */
package com.garletia.weave.runtime.exception

import com.garletia.weave.parser.location.Location

class VariableNotFoundException(override val location: Location, val name: String) extends ExecutionException(location) {
  override def getMessage: String = s"Unable to resolve reference of $name."
}
