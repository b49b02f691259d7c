/*
 * Names a reader position and exposes it as a Location, forwarding every position query to the
 * wrapped reader location.
 */
package com.garletia.weave.reader.json

import com.garletia.weave.parser.ast.capabilities.location.Location
import com.garletia.weave.reader.ReaderLocation

class JsonLocation(val name: String, override val self: ReaderLocation) extends Location with Proxy {
  private[this] val wrapped = self

  def index: Long = wrapped.index

  def line: Int = wrapped.line

  def column: Int = wrapped.column

  def lineText: String = wrapped.lineText

  override def locationString: String = wrapped.locationString

  /**
   * Replaces the Proxy's delegated text with just the numeric position and leaves out the name.
   */
  override def toString(): String = s"index: $index line: $line column: $column"
}
