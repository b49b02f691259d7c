/*
 * Locations render themselves as text, and UnknownLocation always renders the literal "Unknown".
 */
package com.garletia.weave.model.location

trait Location {
  def locationString:String
}

object UnknownLocation extends Location {
  override def locationString: String = "Unknown"
}
