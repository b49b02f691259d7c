/*
 * Error for XML output without a single object root, carrying its source Location.
 */
package com.garletia.weave.module.xml.writer

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class XmlInvalidStructureException(override val location: Location) extends Exception with LocatableException {

  /**
   * Fixed message; the location is carried separately.
   */
  override def getMessage(): String = {
    s"XML can only have one root element and that value can only be an object"
  }

}
