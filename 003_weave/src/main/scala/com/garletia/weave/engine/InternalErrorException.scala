/*
 * Runtime error whose message is the caller-supplied text rather than a fixed one.
 */
package com.garletia.weave.engine

import com.garletia.weave.model.location.Location

class InternalErrorException(override val location: Location, val msg: String) extends ExecutionException(location) {

  override def getMessage(): String = msg
}
