/*
 * Error for an option whose value has the wrong type, naming both types.
 */
package com.garletia.weave.exception

import com.garletia.weave.parser.location.Location
import com.garletia.weave.model.types.Type

case class InvalidOptionTypeException(override val location: Location, val optionName: String, val currentType: Type, val expectedType: Type) extends ExecutionException(location) {
  assert(location != null)

  override def getMessage(): String = {
    // The expected type prints by name, while the current type uses its string form.
    s"Option `${optionName}` expects '${expectedType.name}' but was '${currentType}'"
  }
}
