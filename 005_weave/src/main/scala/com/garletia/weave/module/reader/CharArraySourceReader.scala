/*
 * Reads characters from an in-memory char array by moving a cursor, so positions are char indexes.
 * Both string reads copy a slice of the array without moving the cursor.
 */
package com.garletia.weave.module.reader

class CharArraySourceReader(content : Array[Char]) extends SourceReader {

  /**
   * This is the index of the next char. read advances it, seek sets it, and read never moves it
   * past content.length.
   */
  var index = 0

  override def position(): Long = {
    index
  }

  override def previousPosition(): Long = {
    position() - 1
  }

  /**
   * The Long is narrowed with toInt, so only positions in Int range keep their value.
   */
  override def seek(position: Long): Unit = {
    index = position.toInt
  }

  /**
   * Peeks without advancing, giving the same char the next read would return, or the same end
   * marker.
   */
  override def lookAheadAscii(): Char = {
    if(hastNext()){
      content(index)
    }else {
      // end of input marker
      '\uffff'
    }
  }

  def hastNext() : Boolean = {
    content.length > index
  }

  override def readEncodedString(position: Long, length: Long): String = {
    new String(content, position.toInt, length.toInt)
  }

  override def read(): Char = {
    if(hastNext()){
      val result = content(index)
      index = index + 1
      result
    }else {
      // end of input marker
      '\uffff'
    }
  }

  override def readAsciiString(startPosition: Long, length: Long): String = {
    new String(content, startPosition.toInt, length.toInt)
  }

  override def close(): Unit = {}
}
