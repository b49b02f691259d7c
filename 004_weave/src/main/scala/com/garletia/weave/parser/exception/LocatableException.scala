/*
 * Exceptions carrying a Location; the error line is its rendered string.
 */
package com.garletia.weave.parser.exception

import com.garletia.weave.parser.location.Location

trait LocatableException extends Exception {
  def location(): Location
  def formatErrorLine(): String = location().locationString
}
