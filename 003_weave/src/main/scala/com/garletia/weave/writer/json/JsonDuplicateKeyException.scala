/*
 * Execution error carrying a source location, with a fixed message that two JSON properties share
 * a name.
 */
package com.garletia.weave.writer.json

import com.garletia.weave.engine._
import com.garletia.weave.model.location.Location

class JsonDuplicateKeyException(override val location: Location) extends ExecutionException(location) {
  override def getMessage(): String = "JSON cannot have two properties with the same name"
}
