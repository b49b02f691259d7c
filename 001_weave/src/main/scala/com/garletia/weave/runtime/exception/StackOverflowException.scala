/*
 * Exception raised when execution goes too deep, reported with the message "Stack overflow".
 */
package com.garletia.weave.runtime.exception

import com.garletia.weave.parser.location.Location

class StackOverflowException(override val location: Location) extends ExecutionException(location) {

  override def getMessage(): String = "Stack overflow"
}
