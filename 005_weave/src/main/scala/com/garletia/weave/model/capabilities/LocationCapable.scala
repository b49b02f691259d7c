package com.garletia.weave.model.capabilities

import com.garletia.weave.parser.location.{Location, LocationCapable, UnknownLocation}

trait DelegateLocationCapable extends LocationCapable {
  val delegate : LocationCapable
  /**
   * Asks the delegate on every call; nothing is cached here.
   */
  def location() = delegate.location()

}

trait EmptyLocationCapable extends LocationCapable {
  def location(): Location = UnknownLocation
}

/**
 * The location of a value made by the runtime, which no source position stands behind.
 */
object UnknownLocationCapable extends EmptyLocationCapable
