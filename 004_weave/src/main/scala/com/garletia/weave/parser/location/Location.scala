package com.garletia.weave.parser.location


trait Location {
  def locationString: String
}

object Location {

  /**
   * The location of a whole input, known only by its name.
   */
  def apply(inputName: String): Location = new InputLocation {
    def name(): String = inputName

    def locationString: String = inputName
  }
}

/**
 * Overrides the rendering so no source is read from the unknown positions.
 */
object UnknownLocation extends WeaveLocation(UnknownPosition, UnknownPosition) {
  override def locationString: String = "Unknown"
}
