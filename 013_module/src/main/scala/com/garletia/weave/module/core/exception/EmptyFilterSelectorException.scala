/*
 * An execution error at a filter selector's location that matched no element, with a fixed
 * message.
 */
package com.garletia.weave.module.core.exception

import com.garletia.weave.exception.ExecutionException
import com.garletia.weave.parser.location.Location

class EmptyFilterSelectorException(override val location: Location) extends ExecutionException(location) {
  override def getMessage(): String = "No element matched the filter selector."
}
