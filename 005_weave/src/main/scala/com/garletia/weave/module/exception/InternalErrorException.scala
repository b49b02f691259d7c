/*
 * Reports an internal error tied to a source location, with getMessage returning the given msg
 * unchanged.
 */
package com.garletia.weave.module.exception

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class InternalErrorException(override val location: Location,
                             val msg: String) extends Exception with LocatableException {

  override def getMessage = msg
}
