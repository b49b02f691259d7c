/*
 * Carries an XML parsing error's message, returned by getMessage, with the Location that
 * LocatableException exposes.
 */
package com.garletia.weave.reader.xml

import com.garletia.weave.parser.ast.capabilities.location.Location
import com.garletia.weave.parser.ast.exception.LocatableException

class XmlParsingException(message : String, val location : Location) extends Exception with LocatableException {

  override def getMessage(): String = message
}
