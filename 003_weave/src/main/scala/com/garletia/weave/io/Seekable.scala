package com.garletia.weave.io

/**
  * An object which is positionable and supports seeking to a new position.
  * The semantic of the position value is determined by the specific
  * implementation.
  */
trait Seekable extends Positionable {
  /**
    * Move to the specified position.
    *
    * @param position The new position
    */
  def seek(position: Long): Unit
}
