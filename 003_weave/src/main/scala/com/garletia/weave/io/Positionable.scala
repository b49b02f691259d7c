package com.garletia.weave.io

/**
  * An object with a position. The exact meaning and units of the position
  * are determined by the specific subclass.
  */
trait Positionable {
  /**
    * The current position in the object.
    */
  def position(): Long
}
