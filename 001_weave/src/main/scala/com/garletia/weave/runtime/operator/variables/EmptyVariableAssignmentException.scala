/*
 * Execution error for assigning a variable that has no initial value, keeping the source location
 * and naming the variable in its message.
 */
package com.garletia.weave.runtime.operator.variables

import com.garletia.weave.exception.ExecutionException
import com.garletia.weave.parser.location.Location

class EmptyVariableAssignmentException(override val location: Location, val varName: String)extends ExecutionException(location) {

  override def getMessage(): String = s"Variable '$varName' cannot be properly assigned. Since its initial value is not set."

}
