package com.garletia.weave.parser.location

/**
 * A location inside a read input, known by its offset from the input's start.
 */
trait IndexedLocation extends Location {

  def index: Long
}
