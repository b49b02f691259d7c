/*
 * Location-tagged execution error whose message reports that the named metadata key is missing or
 * invalid.
 */
package com.garletia.weave.writer.pojo

import com.garletia.weave.engine._
import com.garletia.weave.model.location.Location

class MetadataMissingException(location: Location, metadataName: String) extends ExecutionException(location) {
  override def getMessage(): String = s"Metadata key ${metadataName} is missing or invalid."
}
