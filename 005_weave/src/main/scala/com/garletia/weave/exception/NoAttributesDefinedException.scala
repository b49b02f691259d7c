/*
 * Execution error with a location, stating that no attributes are defined.
 */
package com.garletia.weave.exception

import com.garletia.weave.parser.location.Location

class NoAttributesDefinedException(override val location: Location) extends ExecutionException(location) {
  override def getMessage(): String = {
    "No attributes defined."
  }
}
