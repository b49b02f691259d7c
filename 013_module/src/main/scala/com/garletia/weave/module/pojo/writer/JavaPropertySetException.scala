/*
 * Signals a failure to write a value into a named property, recording the value, its class, the
 * property name and its declared type as strings.
 */
package com.garletia.weave.module.pojo.writer

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class JavaPropertySetException(override val location: Location, val value : String, val valueClass : String, val propertyName : String, val propertyType : String) extends Exception with LocatableException {
  override def getMessage(): String = {
    s"Unable to write '${value}' with class '${valueClass}' to property '${propertyName}' with class '${propertyType}'"
  }
}
