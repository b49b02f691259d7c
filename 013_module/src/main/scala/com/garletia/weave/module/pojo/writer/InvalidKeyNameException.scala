/*
 * Signals an unusable property name for a key, with a message advising a check of the matching
 * getter and setter methods.
 */
package com.garletia.weave.module.pojo.writer

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class InvalidKeyNameException(val location: Location, val key : String) extends Exception with LocatableException {
  override def getMessage(): String = {
    s"Invalid property name: ${key}. Validate that the correct getter and setters are present."
  }
}
