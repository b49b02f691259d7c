/*
 * Error for an option given an unacceptable value, optionally listing the accepted values.
 */
package com.garletia.weave.engine

import com.garletia.weave.model.location.Location

class InvalidOptionValueException(override val location: Location, val optionName: String, val validValues: Option[Seq[String]]) extends ExecutionException(location) {
  assert(location != null)

  override def getMessage(): String = {
    val values = validValues match {
      case Some(opts) => {
        // With optionName "indent" and Some(Seq("a","b")), the message is "Value for `indent` is
        // not valid. Valid values are: `a`, `b`".
        val value = opts.map("`" + _ + "`").mkString(", ")
        s" Valid values are: ${value}"
      }
      case _ => ""
    }
    s"Value for `${optionName}` is not valid.${values}"
  }
}
