/*
 * Error raised when a flow name cannot be resolved; its message names the flow that was requested.
 */
package com.garletia.weave.runtime.exception

import com.garletia.weave.parser.location.Location

class InvalidFlowNameException(override val location: Location, val flowName: String)
  extends ExecutionException(location) {

  override def getMessage: String = s"Unable to find flow with name: $flowName"

}
