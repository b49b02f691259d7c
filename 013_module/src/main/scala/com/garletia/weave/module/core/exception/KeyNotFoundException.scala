/*
 * Error for a qualified key that has no entry; the message quotes the key, with its namespace
 * prefix and '#' in front when it has a namespace.
 */
package com.garletia.weave.module.core.exception

import com.garletia.weave.exception.ExecutionException
import com.garletia.weave.parser.location.Location
import com.garletia.weave.model.structure.QualifiedName

class KeyNotFoundException(override val location: Location, val key : QualifiedName) extends ExecutionException(location) {
  override def getMessage(): String = {
    val buffer: StringBuffer = new StringBuffer()
    buffer.append("There is no key named '")
    // A key with no namespace is shown by its bare name, as 'x'.
    key.namespace match {
      case Some(ns) => buffer.append(s"${ns.prefix}#")
      case _ =>
    }
    buffer.append(key.name)
    buffer.append("'")
    buffer.toString
  }
}
