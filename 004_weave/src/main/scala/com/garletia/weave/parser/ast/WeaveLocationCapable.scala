/*
 * Gives AST nodes a settable location that falls back to UnknownLocation while _location is None.
 */
package com.garletia.weave.parser.ast

import com.garletia.weave.parser.location.{LocationCapable, UnknownLocation, WeaveLocation}

trait WeaveLocationCapable extends LocationCapable {

  var _location : Option[WeaveLocation] = None

  override def location(): WeaveLocation = _location.getOrElse(UnknownLocation)
}
