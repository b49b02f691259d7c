/*
 * Error for JSON number text that cannot be parsed. It quotes the text and carries a location for
 * reporting.
 */
package com.garletia.weave.module.json.reader

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class JsonNumberFormatException(invalidNumber:String, override val location: Location) extends Exception with LocatableException {

  override def getMessage : String =
    s"Invalid number exception :'$invalidNumber'"

}
