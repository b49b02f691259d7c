/*
 * Signals an unrecognised unit value at a source location; unlike the coercion errors, it carries
 * no source or target type.
 */
package com.garletia.weave.model.values.coercion.exception

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class InvalidUnitException(override val location: Location, val any : Any) extends Exception with LocatableException {

  override def getMessage(): String = s"Invalid unit: ${any.toString}"
}
