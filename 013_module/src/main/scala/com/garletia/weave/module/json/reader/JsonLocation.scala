/*
 * Presents a reader position as a parser location under a given name, forwarding index, line,
 * column, line text and location string to the wrapped ReaderLocation.
 */
package com.garletia.weave.module.json.reader

import com.garletia.weave.module.reader.ReaderLocation
import com.garletia.weave.parser.location.IndexedLocation

/**
 * Through scala.Proxy, equality and hash code delegate to self.
 */
class JsonLocation(val name: String, val self: ReaderLocation) extends IndexedLocation with Proxy {

  private[this] val wrapped: ReaderLocation = self

  def index: Long = wrapped.index

  def line: Int = wrapped.line

  def column: Int = wrapped.column

  def lineText: String = wrapped.lineText

  override def locationString: String = wrapped.locationString

  override def toString(): String = s"index: $index line: $line column: $column"
}
