/*
 * Anything that can report where in the source it comes from.
 */
package com.garletia.weave.parser.location

trait LocationCapable {
  def location(): Location
}
