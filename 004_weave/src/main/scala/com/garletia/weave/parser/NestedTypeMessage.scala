/*
 * Builds the message reporting that a named type parameter is nested inside another type.
 */
package com.garletia.weave.parser

import com.garletia.weave.ts.{TypeParameter, WeaveType}

object NestedTypeMessage {
  def apply(typeParam : TypeParameter, actualType : WeaveType) = new Message(s"Type: ${typeParam.name}. Is nested inside: ${actualType.toString}")
}
