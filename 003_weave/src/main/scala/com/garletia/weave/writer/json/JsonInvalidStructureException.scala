/*
 * Execution error carrying a source location, whose fixed message says JSON allows one top-level
 * value, an array or object.
 */
package com.garletia.weave.writer.json

import com.garletia.weave.engine._
import com.garletia.weave.model.location.Location

class JsonInvalidStructureException(override val location: Location) extends ExecutionException(location) {
  override def getMessage(): String = "JSON can only have one top-level value and that value can only be either an array or an object"
}
