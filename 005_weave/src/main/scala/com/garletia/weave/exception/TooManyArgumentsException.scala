/*
 * Located execution error that reports a surplus argument count beside the function's parameter
 * names.
 */
package com.garletia.weave.exception

import com.garletia.weave.model.values.FunctionParameter
import com.garletia.weave.parser.location.Location

class TooManyArgumentsException(override val location: Location, val arguments: Int, parameters: Seq[FunctionParameter]) extends ExecutionException(location) {
  /**
   * An empty parameter list prints as (), e.g. "Too many arguments (2) for function with
   * parameters ()."
   */
  override def getMessage: String = s"Too many arguments (${arguments}) for function with parameters (${parameters.map(_.name).mkString(", ")})."
}
