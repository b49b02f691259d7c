/*
 * Reports an unrecognised option name and asserts that its location is non-null, optionally
 * listing accepted names in the message.
 */
package com.garletia.weave.module.exception

import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class InvalidOptionException(override val location: Location,
                             val optionName: String,
                             val validOptions: Option[Seq[String]]) extends Exception with LocatableException {

  assert(location != null)

  override def getMessage: String = {
    val options = validOptions match {
      // Some(Seq("a", "b")) appends " Valid options are: `a`, `b`"; None or an empty list adds
      // nothing.
      case Some(opts) if opts.nonEmpty => s" Valid options are: ${opts.map { x => s"`$x`" }.mkString(", ")}"
      case _ => ""
    }
    s"Option `$optionName` is not valid.$options"
  }
}
