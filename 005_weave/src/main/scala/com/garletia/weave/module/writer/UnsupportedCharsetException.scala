/*
 * An exception that names, in its message, an encoding that can't be used, and carries the source
 * location it is reported at.
 */
package com.garletia.weave.module.writer

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class UnsupportedCharsetException(override val location: Location, val encoding: String) extends Exception with LocatableException {

  override def getMessage: String = s"Unsupported encoding `$encoding`."
}
