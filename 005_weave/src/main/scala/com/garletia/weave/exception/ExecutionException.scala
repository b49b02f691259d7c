/*
 * Base runtime error that carries a source location; its message is empty unless one is supplied.
 */
package com.garletia.weave.exception

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class ExecutionException(val location: Location, message: String = "") extends Exception with LocatableException {
  override def getMessage: String = message
}
