/*
 * Location-tagged execution error whose message reports that the given key was not found.
 */
package com.garletia.weave.writer.pojo

import com.garletia.weave.engine._
import com.garletia.weave.model.location.Location

class InvalidKeyNameException(location: Location,val key: String) extends ExecutionException(location) {
  override def getMessage(): String = s"Key '${key}' not found."
}
