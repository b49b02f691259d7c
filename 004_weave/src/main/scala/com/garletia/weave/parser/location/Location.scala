package com.garletia.weave.parser.location


trait Location {
  def locationString: String
}

/**
 * Overrides the rendering so no source is read from the unknown positions.
 */
object UnknownLocation extends WeaveLocation(UnknownPosition, UnknownPosition) {
  override def locationString: String = "Unknown"
}
