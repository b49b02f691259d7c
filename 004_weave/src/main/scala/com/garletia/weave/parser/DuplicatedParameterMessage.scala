/*
 * Builds the parse message reporting a duplicated parameter, quoting the given name.
 */
package com.garletia.weave.parser

object DuplicatedParameterMessage {
  def apply(prefix : String) = new Message(s"Duplicated parameter '${prefix}' name.")
}
