/*
 * Execution error whose message reports the argument count given and the called function's
 * parameter names.
 */
package com.garletia.weave.runtime.exception

import com.garletia.weave.model.values.FunctionParameter
import com.garletia.weave.parser.location.Location

class TooManyArgumentsException(override val location: Location, val arguments: Int, parameters: Seq[FunctionParameter]) extends ExecutionException(location) {
  /**
   * With 3 arguments and parameters a, b the message ends "(3) for function with parameters (a,
   * b)."
   */
  override def getMessage: String = s"Too many arguments ($arguments) for function with parameters (${parameters.map(p => p.name).mkString(", ")})."
}
