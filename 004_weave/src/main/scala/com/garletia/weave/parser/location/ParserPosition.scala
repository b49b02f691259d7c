/*
 * Positions in parser input with 1-based lines and columns: one kind stores values already
 * computed by parboiled2, the other derives them from an index on first use.
 */
package com.garletia.weave.parser.location

import org.parboiled2.{ParserInput, Position => ParboiledPosition}

abstract class ParserPosition(index: Int) extends Position

case class ActualParserPosition(index: Int, line: Int, column: Int, source: () => String)
  extends ParserPosition(index)

case class IndexedParserPosition(index: Int, input: ParserInput)
  extends ParserPosition(index) {

  private lazy val lc = getLineAndColumn()

  override def line = lc._1

  override def column = lc._2

  override def source = () => input.getLine(line)

  /**
   * Counts newlines from index 0, resetting the column to 1 after each; e.g. in "ab\ncd", index 4
   * gives (2, 2).
   */
  def getLineAndColumn(): (Int, Int) = {

    def rec(idx: Int, line: Int, col: Int): (Int, Int) =
      if (idx == index) (line, col)
      else if (input.charAt(idx) == '\n') rec(idx + 1, line + 1, 1)
      else rec(idx + 1, line, col + 1)

    rec(0, 1, 1)
  }
}

object ParserPosition {
  implicit def apply(idx: Int, input: ParserInput): ParserPosition = IndexedParserPosition(idx, input)

  implicit def apply(pos: ParboiledPosition, input: ParserInput): ParserPosition =
    // The parboiled2 index is shifted down by one, e.g. 5 is stored as 4, while line and column
    // stay as given.
    ActualParserPosition(pos.index - 1, pos.line, pos.column, () => input.getLine(pos.line))
}

object UnknownPosition extends Position {
  override def index: Int = 0

  override def column: Int = 0

  override def source: () => String = () => ""

  override def line: Int = 0
}
