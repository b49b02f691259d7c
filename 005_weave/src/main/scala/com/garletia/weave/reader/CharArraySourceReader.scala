/*
 * Reads an in-memory char array one char at a time, with positions, seeks and string slices all
 * counted in chars; past the end, read and lookAheadAscii return the char 0xFFFF.
 */
package com.garletia.weave.reader

class CharArraySourceReader(content: Array[Char]) extends SourceReader {

  var index = 0

  override def position(): Long = index

  override def previousPosition(): Long = position() - 1

  override def seek(position: Long): Unit = index = position.toInt

  override def inMemoryReader(): Boolean = false

  override def lookAheadAscii(): Char = if (hastNext()) content(index) else 0xFFFF.asInstanceOf[Char]

  def hastNext(): Boolean = content.length > index

  override def readEncodedString(position: Long, length: Long): String = {
    new String(content, position.toInt, length.toInt)
  }

  /**
   * Advances index only when a char is returned, so repeated reads at the end keep yielding 0xFFFF
   * without moving the position.
   */
  override def read(): Char = if (hastNext()) {
    val result = content(index)
    index = index + 1
    result
  } else 0xFFFF.asInstanceOf[Char]

  override def readAsciiString(startPosition: Long, length: Long): String = {
    new String(content, startPosition.toInt, length.toInt)
  }

  override def close(): Unit = {}
}
