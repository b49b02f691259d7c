/*
 * Located error that does not derive from ExecutionException and returns the message given at
 * construction.
 */
package com.garletia.weave.exception

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class ReaderException(message : String, val location : Location) extends Exception with LocatableException {
  override def getMessage = message
}
