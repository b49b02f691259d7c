/*
 * Execution error raised when a variable has no initial value to assign; it carries the source
 * location and names the variable in its message.
 */
package com.garletia.weave.engine.ast.variables

import com.garletia.weave.engine.ExecutionException
import com.garletia.weave.model.location.Location

class EmptyVariableAssignmentException(override val location: Location, val varName: String) extends ExecutionException(location) {

  override def getMessage: String = s"Variable '$varName' cannot be properly assigned. Since its initial value is not set."

}
