/*
 * Execution error for a name that resolves to no variable, carrying the source location and naming
 * it in its message.
 */
package com.garletia.weave.engine.ast.variables

import com.garletia.weave.engine.ExecutionException
import com.garletia.weave.model.location.Location

class InvalidVariableNameException(override val location: Location, val varName: String) extends ExecutionException(location) {

  override def getMessage: String = s"There is no variable named '$varName'"

}
