/*
 * Adapts a StAX Location to IndexedLocation, exposing its line, column and character offset.
 */
package com.garletia.weave.module.xml.reader

import javax.xml.stream.Location
import com.garletia.weave.parser.location.IndexedLocation

class XmlLocation(loc: Location) extends IndexedLocation {
  /**
   * For example, "[row,col]: [3,14]".
   */
  override def locationString: String = s"[row,col]: [$line,$column]"
  def line: Int = loc.getLineNumber
  def column: Int = loc.getColumnNumber
  def index: Long = loc.getCharacterOffset
}
