/*
 * Reads characters one at a time from a forward-only Reader, with one character of lookahead and
 * no seeking. read first returns a buffered lookahead char, and otherwise pulls the next char and
 * advances the offset; lookAheadAscii fills that buffer by calling read.
 */
package com.garletia.weave.module.csv.reader.parser

import java.io.{BufferedReader, InputStream, InputStreamReader, Reader}
import java.nio.charset.Charset

import com.garletia.weave.module.reader.SourceReader

object StreamingSourceReader {
  def apply(inputStream: InputStream, charset: String) = new StreamingSourceReader(new InputStreamReader(inputStream, charset))

  def apply(inputStream: InputStream, charset: Charset) = new StreamingSourceReader(new InputStreamReader(inputStream, charset))
}

class StreamingSourceReader(reader: Reader) extends SourceReader {

  private val _bufferedReader = new BufferedReader(reader)
  private var _next: Option[Char] = None

  override def readEncodedString(startPosition: Long, length: Long): String = throw new RuntimeException("Streaming reader does not support seek operations.")

  override def readAsciiString(startPosition: Long, length: Long): String = throw new RuntimeException("Streaming reader does not support seek operations.")

  override def seek(position: Long): Unit = throw new RuntimeException("Streaming reader does not support seek operations.")

  override def position(): Long = _charOffset

  override def previousPosition(): Long = _charOffset -1

  override def close(): Unit = _bufferedReader.close()

  override def read(): Char = {
    if (_next.isDefined) {
      val result = _next.get
      _next = None
      result
    } else {
      val value = _bufferedReader.read()
      if (value < 0) {
        // Char.MaxValue marks the end of the input
        Char.MaxValue
      } else {
        _charOffset = _charOffset + 1
        value.toChar
      }
    }
  }

  /**
   * Starts at -1 so position() returns 0 after the first char is read; reads at end of input never
   * advance it.
   */
  private var _charOffset : Int = -1

  override def lookAheadAscii(): Char = {
    if (_next.isEmpty) {
      // Peeking goes through read, so the offset already counts a peeked char before it is
      // consumed.
      _next = Some (read())
    }
    _next.get
  }
}
