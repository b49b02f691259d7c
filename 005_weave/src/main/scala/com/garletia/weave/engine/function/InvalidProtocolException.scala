/*
 * Exception for an unknown protocol name that can list the protocols that would have been
 * accepted.
 */
package com.garletia.weave.engine.function

import com.garletia.weave.engine.exception.ExecutionException
import com.garletia.weave.parser.ast.capabilities.location.Location

class InvalidProtocolException(override val location: Location,
                               val optionName : String,
                               val validOptions : Seq[String]) extends ExecutionException(location) {
  assert(location != null)

  override def getMessage(): String = {
    // Example: with validOptions Seq("url", "github") the message ends "Valid protocols are:
    // `url`, `github`"; an empty list adds nothing after the first sentence.
    val optionsMsg = if(validOptions.isEmpty) {
      ""
    } else {
      s" Valid protocols are: ${validOptions.map(x => s"`$x`").mkString(", ")}"
    }
    s"Protocol `$optionName` is not valid.$optionsMsg"
  }
}
