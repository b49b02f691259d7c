/*
 * Carries its own message and a Location, and getMessage returns that message unchanged.
 */
package com.garletia.weave.runtime.exception

import com.garletia.weave.parser.location.Location

class InvalidInputException(val message : String, val location : Location) extends Exception with com.garletia.weave.parser.exception.LocatableException {
  override def getMessage: String = message
}
