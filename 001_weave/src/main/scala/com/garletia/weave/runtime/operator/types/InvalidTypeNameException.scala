/*
 * Execution error for an unrecognised type name, carrying its source location and quoting the name
 * in its message.
 */
package com.garletia.weave.runtime.operator.types

import com.garletia.weave.exception.ExecutionException
import com.garletia.weave.parser.location.Location

class InvalidTypeNameException(override val location: Location, val typeName: String) extends ExecutionException(location) {

  override def getMessage(): String = s"There is no type named '$typeName'"
}
