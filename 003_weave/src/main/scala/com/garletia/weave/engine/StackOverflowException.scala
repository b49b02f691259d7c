package com.garletia.weave.engine

import com.garletia.weave.model.location.Location

class StackOverflowException(override val location: Location) extends ExecutionException(location) {

  /**
   * Message gives no depth; the location points at the call that overflowed.
   */
  override def getMessage(): String = "Stack overflow"
}
