/*
 * Builds a readable tokenizer error naming the unexpected character or end of input, what was
 * expected, and the line and column.
 */
package com.garletia.weave.reader.json

import com.garletia.weave.parser.ast.exception.LocatableException

class JsonReaderException(target: String, override val location : JsonLocation, errorChar: Char, inputName : String) extends Exception with LocatableException {

  override def getMessage(): String = {
    val index = location.index
    val line = location.line
    val col = location.column
    // '\uffff' marks the end of the input
    val unexpected = if (errorChar != '\uffff') {
      val c = if (Character.isISOControl(errorChar)) f"\\u${errorChar.asInstanceOf[Int]}%04x" else String.valueOf(errorChar)
      s"character '$c'"
    } else "end-of-input"
    s"Unexpected $unexpected at $inputName@[$line:$col] (line:column), expected $target"
  }
}
