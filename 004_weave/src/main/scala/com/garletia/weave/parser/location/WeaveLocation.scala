/*
 * Spans two positions in a resource, rendering the start position's source with a caret under its
 * column.
 */
package com.garletia.weave.parser.location

class WeaveLocation(start: Position, end: Position, resource: String = "Unknown") extends Location {

  def startPosition(): Position = start

  def endPosition(): Position = end

  def resourceName(): String = resource

  def source(): () => String = startPosition.source

  // Renders the source followed by a line with a caret under the start column
  override def locationString: String = {
    if (startPosition == null) {
      "Unknown location"
    } else {
      val sourceStr: String = startPosition.source()
      // Tabs before the column stay tabs so the caret aligns: column 4 of a tab followed by "x =
      // 1" gives one tab, two spaces.
      val tabCount = sourceStr.take(startPosition.column - 1).count(c => c == '\t')
      val whitespacesCount: Int = startPosition.column - 1 - tabCount
      sourceStr + '\n' + "\t" * tabCount + " " * whitespacesCount + '^'
    }
  }
}
