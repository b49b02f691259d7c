/*
 * Exception carrying a source location and the type that could not be compared; its message
 * appends that type's name.
 */
package com.garletia.weave.model.values

import com.garletia.weave.model.types.Type
import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class UnableToCompareException(override val location : Location, val t: Type) extends Exception with LocatableException {
  override def getMessage(): String = "You cannot compare a value of type :" + t.name
}
