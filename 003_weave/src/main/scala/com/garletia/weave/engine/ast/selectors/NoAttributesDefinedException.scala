package com.garletia.weave.engine.ast.selectors

import com.garletia.weave.engine.ExecutionException
import com.garletia.weave.model.location.Location

/**
 * Carries only a location, and the message is fixed text with no context.
 */
class NoAttributesDefinedException(override val location: Location) extends ExecutionException(location) {
  override def getMessage(): String = {
    "No attributes defined."
  }
}
