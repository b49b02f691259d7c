/*
 * Signals a failed conversion of a value to a target class, with a message naming the value, its
 * runtime class and the target class.
 */
package com.garletia.weave.module.pojo.writer

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class CanNotConvertValueException(val location: Location, val value: Any, val targetClass : String) extends Exception with LocatableException {
  override def getMessage(): String = {
    s"Unable to convert '${value}' with class '${value.getClass.getCanonicalName}' to class '${targetClass}'"
  }
}
