/*
 * Defines an execution error tied to a script location whose message always reports an invalid
 * number of parameters.
 */
package com.garletia.weave.mule.exception

import com.garletia.weave.runtime.exception.ExecutionException
import com.garletia.weave.parser.location.Location

class InvalidMethodInvocationException(location:Location) extends ExecutionException(location : Location){
  override def getMessage(): String = s"Invalid amount of parameters"
}
