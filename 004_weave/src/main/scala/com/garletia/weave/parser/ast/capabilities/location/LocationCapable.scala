package com.garletia.weave.parser.ast.capabilities.location

/**
 * Any object that can report a Location through location().
 */
trait LocationCapable {
  def location(): Location
}
