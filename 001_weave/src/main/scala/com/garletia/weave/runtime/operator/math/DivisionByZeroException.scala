/*
 * Execution error raised for division by zero, carrying the source location and a fixed message.
 */
package com.garletia.weave.runtime.operator.math

import com.garletia.weave.parser.location.Location
import com.garletia.weave.runtime.exception.ExecutionException

class DivisionByZeroException(override val location: Location) extends ExecutionException(location) {
  override def getMessage(): String = "Division by zero"
}
