/*
 * Signals a JSON number literal that failed to parse, keeping its text for the message and its
 * source location.
 */
package com.garletia.weave.reader.json

import com.garletia.weave.parser.ast.capabilities.location.{Location}
import com.garletia.weave.parser.ast.exception.LocatableException

class JsonNumberFormatException(invalidNumber : String, val location : Location) extends Exception with LocatableException {

  override def getMessage(): String = s"Invalid number exception :'${invalidNumber}'"
}
