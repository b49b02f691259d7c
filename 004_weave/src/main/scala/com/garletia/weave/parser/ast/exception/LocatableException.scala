package com.garletia.weave.parser.ast.exception

import com.garletia.weave.parser.ast.capabilities.location.Location

trait LocatableException extends Exception {
  def location: Location
  /**
   * With UnknownLocation this gives just "Unknown", with no caret line.
   */
  def formatErrorLine = location.locationString
}
