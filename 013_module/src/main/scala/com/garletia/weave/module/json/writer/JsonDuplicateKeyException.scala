/*
 * Locatable error reporting that a JSON object has two properties with the same name.
 */
package com.garletia.weave.module.json.writer

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class JsonDuplicateKeyException(override val location: Location) extends Exception with LocatableException {

  override def getMessage(): String = {
    s"JSON cannot have two properties with the same name"
  }

}
