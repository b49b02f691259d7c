/*
 * Base error for a value that cannot be converted from one type to another, tagged with the
 * location where the conversion failed.
 */
package com.garletia.weave.model.values.coercion.exception

import com.garletia.weave.model.types.Type
import com.garletia.weave.parser.exception.LocatableException
import com.garletia.weave.parser.location.Location

class UnsupportedTypeCoercionException(val location: Location, val from : Type, val to : Type, causedMessage : Option[String] = None) extends Exception with LocatableException {

  /**
   * The cause text, when present, is appended after ", caused by :" with no space.
   */
  override def getMessage(): String = s"Cannot coerce a ${from.name} to a ${to.name}${if (causedMessage.isDefined) ", caused by :" + causedMessage.get else ""}"
}
