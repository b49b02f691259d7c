/*
 * Location-tagged execution error for a value whose class, sourceClass, differs from the expected
 * targetClass; the value text also appears in the message.
 */
package com.garletia.weave.writer.pojo

import com.garletia.weave.engine._
import com.garletia.weave.model.location.Location

class InvalidClassException(location: Location, val value: String, val sourceClass: String, val targetClass: String) extends ExecutionException(location) {
  override def getMessage(): String = s"Invalid class '${sourceClass}' from ${value} expected class ${targetClass}"
}
