/*
 * Raised when a value matches none of the patterns tried; the message gives the value's type, not
 * the value itself.
 */
package com.garletia.weave.runtime.exception

import com.garletia.weave.model.types.Type
import com.garletia.weave.parser.location.Location

class NoMatchingPatternException(override val location: Location, val valueType: Type) extends ExecutionException(location) {
  override def getMessage: String = s"No pattern matched a value of type $valueType."
}
