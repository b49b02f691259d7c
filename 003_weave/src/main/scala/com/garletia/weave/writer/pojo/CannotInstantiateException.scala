/*
 * Execution error carrying a location and a class name, whose message says that class cannot be
 * instantiated.
 */
package com.garletia.weave.writer.pojo

import com.garletia.weave.engine._
import com.garletia.weave.model.location.Location

class CannotInstantiateException(location: Location, val sourceClass: String) extends ExecutionException(location) {
  override def getMessage(): String = s"Cannot instantiate class '${sourceClass}'"
}
