/*
 * Turns a character offset in a SourceReader into a line, column and line text. These are computed
 * once, lazily, by rescanning from the start and then restoring the reader's position.
 * locationString prints the line with a caret under the column.
 */
package com.garletia.weave.module.reader

import com.garletia.weave.parser.location.Location

class ReaderLocation(val index: Long, reader: SourceReader) extends Location {

  private lazy val lineAndColumn : (Int, Int, String) = {
    val sb = new StringBuilder
    val savedCursor = reader.position()
    reader.seek(0)

    def rec(ix: Int = 0, lineStartIx: Int = 0, lineNr: Int = 1): (Int, Int, String) = {
      reader.read() match {
        case '\n' if index > ix => sb.setLength(0); rec(ix + 1, ix + 1, lineNr + 1)
        case '\n' | ReaderInput.EOI => (lineNr, index.asInstanceOf[Int] - lineStartIx + 1, sb.toString())
        case chr => sb.append(chr); rec(ix + 1, lineStartIx, lineNr)
      }
    }

    val line = rec()
    reader.seek(savedCursor)
    line
  }

  def line: Int = lineAndColumn._1

  def column: Int = lineAndColumn._2

  def lineText: String = lineAndColumn._3

  override def locationString: String = lineAndColumn._3+"\n" + (" " * (lineAndColumn._2 - 1)) + "^"
}

object ReaderLocation {

  def apply(index: Long, reader: SourceReader): ReaderLocation = {
    new ReaderLocation(index, reader)
  }

}
