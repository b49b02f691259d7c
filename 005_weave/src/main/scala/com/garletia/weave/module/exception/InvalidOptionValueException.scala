/*
 * Reports a rejected option value and asserts that its location is non-null, optionally listing
 * accepted values in the message.
 */
package com.garletia.weave.module.exception

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class InvalidOptionValueException(override val location: Location,
                                  val optionName: String,
                                  val validValues: Option[Seq[String]]) extends Exception with LocatableException {
  assert(location != null)

  override def getMessage: String = {
    val values = validValues match {
      // Any Some, even an empty one, appends the list; Some(Seq("x")) gives " Valid values are:
      // `x`".
      case Some(vs) => s" Valid values are: ${vs.map { x => s"`$x`" }.mkString(", ")}"
      case _ => ""
    }
    s"Value for `$optionName` is not valid.$values"
  }
}
