/*
 * Location-tagged execution error describing a failed write of a value to a property; the value,
 * its class, the property name and the property's class all appear in the message.
 */
package com.garletia.weave.writer.pojo

import com.garletia.weave.engine._
import com.garletia.weave.model.location.Location

class JavaPropertySetException(override val location: Location, val value: String, val valueClass: String, val propertyName: String, val propertyType: String) extends ExecutionException(location) {
  override def getMessage(): String = s"Unable to write '${value}' with class '${valueClass}' to property '${propertyName}' with class '${propertyType}'"
}
