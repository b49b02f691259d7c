/*
 * Runtime error raised when a looked-up attribute key is absent, naming that key.
 */
package com.garletia.weave.runtime.exception

import com.garletia.weave.parser.location.Location

class AttributeNotFoundException(override val location: Location, val key: String) extends ExecutionException(location) {
  override def getMessage(): String = "There is no attribute named '" + key + "'"
}
