/*
 * Builds the error raised when a read call names an unknown protocol; the message quotes that name
 * and, when any are given, lists each valid protocol in backticks.
 */
package com.garletia.weave.runtime.function

import com.garletia.weave.parser.location.Location
import com.garletia.weave.runtime.exception.ExecutionException

class InvalidProtocolException(override val location:Location, val optionName:String, val validOptions:Seq[String]) extends ExecutionException(location) {

  assert(location != null)

  override def getMessage(): String = {
    val optionsMsg = if(validOptions.isEmpty) "" else s""" Valid protocols are: ${validOptions.map(x => s"`$x`").mkString(", ")}"""
    s"""Protocol `$optionName` is not valid.${optionsMsg}"""
  }
}
