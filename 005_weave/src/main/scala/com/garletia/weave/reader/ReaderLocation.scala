/*
 * Location that works out its line, column and line text lazily, by rereading the source from the
 * start up to index and then restoring the reader's cursor.
 */
package com.garletia.weave.reader

import com.garletia.weave.parser.ast.capabilities.location.Location

class ReaderLocation(val index: Long, reader: SourceReader) extends Location {

  private lazy val lineAndColumn: (Int, Int, String) = {
    val sb = new java.lang.StringBuilder()

    /**
      * Source cursor should be in the beginning when calling this function
      */
    @annotation.tailrec
    def rec(ix: Int, lineStartIx: Int, lineNr: Int): (Int, Int, String) = {
      reader.read() match {
        case '\n' if index > ix => {
          sb.setLength(0)
          rec(ix + 1, ix + 1, lineNr + 1)
        }
        // The column is one-based: for "ab\ncd" and index 4, the newline at 2 sets lineStartIx to
        // 3, so column is 4-3+1 = 2 and lineText is "cd".
        case '\n' | ReaderInput.EOI => {(lineNr, (index - lineStartIx + 1).toInt, sb.toString)}
        case c => {
          sb.append(c)
          rec(ix + 1, lineStartIx, lineNr)
        }
      }
    }

    // Restoring the saved cursor lets this run mid-parse without moving the caller's read
    // position.
    val savedCursor = reader.position()
    reader.seek(0)
    val line = rec(0, 0, 1)
    reader.seek(savedCursor)
    line
  }

  def line: Int = lineAndColumn._1

  def column: Int = lineAndColumn._2

  def lineText: String = lineAndColumn._3

  override def locationString = lineAndColumn._3 + '\n' + ((" " * (lineAndColumn._2 - 1)) + '^')
}

object ReaderLocation {

  def apply(index: Long, reader: SourceReader) = new ReaderLocation(index, reader)
}
