package com.garletia.weave.model.location

trait LocationCapable {
  def location() : Location
}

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
