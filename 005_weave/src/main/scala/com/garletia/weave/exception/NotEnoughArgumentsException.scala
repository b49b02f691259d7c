/*
 * Located execution error that pairs a short argument count with the called function's parameter
 * names.
 */
package com.garletia.weave.exception

import com.garletia.weave.model.values.FunctionParameter
import com.garletia.weave.parser.location.Location

class NotEnoughArgumentsException(override val location: Location, val arguments: Int, parameters: Seq[FunctionParameter]) extends ExecutionException(location) {
  /**
   * For one argument and parameters a, b, the names are joined as (a, b).
   */
  override def getMessage: String = s"Not enough arguments (${arguments}) for function with parameters (${parameters.map(_.name).mkString(", ")})."
}
