/*
 * Error for a qualified key that matches more than one entry; the message quotes the key, with its
 * namespace prefix and '#' in front when a namespace is present.
 */
package com.garletia.weave.engine.ast.selectors

import com.garletia.weave.engine.ExecutionException
import com.garletia.weave.model.location.Location
import com.garletia.weave.model.structure.QualifiedName

class MultipleKeysFoundException(override val location: Location, val key : QualifiedName) extends ExecutionException(location) {
  override def getMessage(): String = {
    val buffer: StringBuffer = new StringBuffer()
    buffer.append("There is more than one key named '")
    key.namespace match {
      case Some(ns) => buffer.append(s"${ns.prefix}#")
      case _ =>
    }
    buffer.append(key.name)
    buffer.append("'")
    buffer.toString
  }
}
