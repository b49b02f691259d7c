/*
 * A location spanning two positions, rendered as the start position's source text followed by a
 * caret line pointing at the start column.
 */
package com.garletia.weave.model.location

class WeaveLocation(val startPosition: Position, val endPosition: Position) extends Location {

  def source = startPosition.source

  override def locationString: String = {
    val sourceStr: String = startPosition.source()
    // Tabs before the column are copied so the caret lines up under tab rendering; for example,
    // column 4 after "\tab" gives one tab and two spaces.
    val tabCount: Int = sourceStr.take(startPosition.column - 1).count(char => (char == '\t'))
    val whitespacesCount: Int = startPosition.column - 1 - tabCount
    sourceStr + '\n' + ("\t" * tabCount) + (" " * whitespacesCount) + '^'
  }
}
