/*
 * Error for an unknown option name, optionally listing the accepted names.
 */
package com.garletia.weave.exception

import com.garletia.weave.parser.location.Location

case class InvalidOptionException(override val location: Location, val optionName: String, val validOptions: Option[Seq[String]]) extends ExecutionException(location) {
  assert(location != null)

  override def getMessage(): String = {
    val options = validOptions match {
      case Some(opts) => {
        // With None the suffix is empty, giving just "Option `x` is not valid.".
        val value = opts.map("`" + _ + "`").mkString(", ")
        s" Valid options are: ${value}"
      }
      case _ => ""
    }
    s"Option `${optionName}` is not valid.${options}"
  }
}
