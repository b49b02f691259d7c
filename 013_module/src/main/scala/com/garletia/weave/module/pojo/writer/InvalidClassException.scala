/*
 * Signals that a value yielded a class other than the expected one; the message names the actual
 * class, the value and the expected class.
 */
package com.garletia.weave.module.pojo.writer

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class InvalidClassException(val location: Location, val value : String, val sourceClass : String, val targetClass : String) extends Exception with LocatableException {
  override def getMessage(): String = {
    s"Invalid class '${sourceClass}' from ${value} expected class ${targetClass}"
  }
}
