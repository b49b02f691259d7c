/*
 * Extends the location contract with a name string for the input.
 */
package com.garletia.weave.model.location

trait InputLocation extends Location {
  def name: String
}
