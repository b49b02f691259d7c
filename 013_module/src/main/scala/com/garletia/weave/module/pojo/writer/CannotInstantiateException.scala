/*
 * Signals that a class, given by name, could not be instantiated, carrying a source location
 * alongside the quoted class name.
 */
package com.garletia.weave.module.pojo.writer

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class CannotInstantiateException(val location: Location, val sourceClass : String) extends Exception with LocatableException {
  override def getMessage(): String = {
    s"Cannot instantiate class '${sourceClass}'"
  }
}
