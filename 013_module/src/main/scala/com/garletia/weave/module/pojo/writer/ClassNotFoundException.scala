/*
 * Signals that a class, given by name as a string, could not be found, carrying a source location
 * with the error.
 */
package com.garletia.weave.module.pojo.writer

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class ClassNotFoundException(val location: Location, val sourceClass : String) extends Exception with LocatableException {
  override def getMessage(): String = {
    s"Unable to find class '${sourceClass}'"
  }
}
