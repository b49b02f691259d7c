/*
 * Locatable error reporting JSON whose structure breaks the rule of one top-level value that is an
 * array or object.
 */
package com.garletia.weave.module.json.writer

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class JsonInvalidStructureException(override val location: Location) extends Exception with LocatableException {

  override def getMessage(): String = {
    s"JSON can only have one top-level value and that value can only be either an array or an object"
  }
}
