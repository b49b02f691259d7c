/*
 * Execution error that reports a caller-built message unchanged, together with the failing
 * location.
 */
package com.garletia.weave.runtime.exception

import com.garletia.weave.parser.location.Location

class InvalidMimeTypeException(message: String, override val location: Location) extends ExecutionException(location) {
  override def getMessage: String = message
}
