/*
 * Builds the message for a function name already used by the quoted variable.
 */
package com.garletia.weave.parser

object FunctionNameClashedWithVariableMessage {
  def apply(prefix : String) = new Message(s"Function name is already used by variable '${prefix}'.")
}
