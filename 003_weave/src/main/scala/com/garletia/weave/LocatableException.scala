/*
 * Marks an exception as tied to a source location, formatted through its locationString.
 */
package com.garletia.weave

import com.garletia.weave.model.location.Location

trait LocatableException extends Exception {

  def location: Location

  def formatErrorLine: String = location.locationString
}
