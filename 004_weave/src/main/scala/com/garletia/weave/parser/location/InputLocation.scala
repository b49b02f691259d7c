/*
 * A Location known by its input name; Location.apply returns one.
 */
package com.garletia.weave.parser.location

trait InputLocation extends Location {

  def name(): String
}
