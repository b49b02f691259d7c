/*
 * Reports an option whose value has the wrong type and asserts that its location is non-null.
 */
package com.garletia.weave.module.exception

import com.garletia.weave.model.types.Type
import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class InvalidOptionTypeException(override val location: Location,
                                 val optionName: String, val currentType: Type, val expectedType: Type) extends Exception with LocatableException {

  assert(location != null)

  /**
   * The expected type is shown by its name, the current type through its own toString.
   */
  override def getMessage = s"Option `$optionName` expects '${expectedType.name}' but was '$currentType'"
}
