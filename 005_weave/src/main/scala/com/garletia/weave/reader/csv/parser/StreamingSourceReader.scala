/*
 * Reads characters forward only from a Reader through a BufferedReader, for sources that can't be
 * revisited. Random access, meaning seek and both positional string reads, always throws.
 * lookAheadAscii pulls one character ahead and caches it in _next, and read returns that cached
 * character before touching the stream again.
 */
package com.garletia.weave.reader.csv.parser

import java.io.{BufferedReader, InputStream, InputStreamReader, Reader}
import java.nio.charset.Charset

import com.garletia.weave.reader.SourceReader

object StreamingSourceReader {
  def apply(inputStream: InputStream, charset: String): StreamingSourceReader = {
    new StreamingSourceReader(new InputStreamReader(inputStream, charset))
  }

  def apply(inputStream: InputStream, charset: Charset): StreamingSourceReader = {
    new StreamingSourceReader(new InputStreamReader(inputStream, charset))
  }
}

class StreamingSourceReader(reader: Reader) extends SourceReader {
  private val _bufferedReader = new BufferedReader(reader)
  private var _next: Option[Char] = None
  /**
   * Offset of the last character pulled from the stream, -1 before any; a look-ahead already
   * counts the character it caches.
   */
  private var _charOffset: Int = -1

  override def readEncodedString(startPosition: Long, length: Long): String = {
    throw new RuntimeException("Streaming reader does not support seek operations.")
  }

  override def readAsciiString(startPosition: Long, length: Long): String = {
    throw new RuntimeException("Streaming reader does not support seek operations.")
  }

  override def seek(position: Long): Unit = {
    throw new RuntimeException("Streaming reader does not support seek operations.")
  }

  override def inMemoryReader(): Boolean = false

  override def position(): Long = _charOffset

  override def previousPosition(): Long = _charOffset - 1

  override def close(): Unit = _bufferedReader.close()

  override def read(): Char = {
    if (_next.isDefined) {
      val result = _next.get
      _next = None
      result
    } else {
      val value: Int = _bufferedReader.read()
      if (value < 0) {
        '\uffff'
      } else {
        _charOffset = _charOffset + 1
        value.toChar
      }
    }
  }

  override def lookAheadAscii(): Char = {
    if (_next.isEmpty) {
      _next = Some(read())
    }
    _next.get
  }

}
