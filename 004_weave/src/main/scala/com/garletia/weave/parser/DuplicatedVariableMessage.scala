/*
 * Builds the parse message reporting a duplicated variable, quoting the given name.
 */
package com.garletia.weave.parser

object DuplicatedVariableMessage {
  def apply(prefix: String) = new Message(s"Duplicated variable '${prefix}' name.")
}
