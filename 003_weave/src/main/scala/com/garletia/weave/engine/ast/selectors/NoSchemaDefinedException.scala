/*
 * Execution error with a source location and a fixed message saying no schema is defined.
 */
package com.garletia.weave.engine.ast.selectors

import com.garletia.weave.engine.ExecutionException
import com.garletia.weave.model.location.Location

class NoSchemaDefinedException(override val location: Location) extends ExecutionException(location) {
  override def getMessage(): String = {
    "No schema defined."
  }
}
