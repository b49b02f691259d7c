/*
 * Builds JSON parse errors whose message names the unexpected input, its line and column, and what
 * was expected there.
 */
package com.garletia.weave.module.json.reader

import com.garletia.weave.exception.ReaderException

class JsonReaderException(message: String, override val location: JsonLocation) extends ReaderException(message, location)

object JsonReaderException extends Serializable {

  def apply(target: String, location:JsonLocation, errorChar: Char, inputName : String) : JsonReaderException = {
    val (line,col) = (location.line, location.column)
    val unexpected: String = {
      if (errorChar != '\uFFFF') {
        val c = if (Character.isISOControl(errorChar)) f"\\u${errorChar.toInt}%04x" else String.valueOf(errorChar)
        s"character '$c'"
      } else "end-of-input"
    }
    val message = s"Unexpected $unexpected at $inputName@[$line:$col] (line:column), expected $target"
    new JsonReaderException(message, location)
  }
}
