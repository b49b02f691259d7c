/*
 * Picks a char reader for each kind of source provider and offers per-charset helpers: the
 * byte-order mark a charset uses and how many bytes one char takes when encoded. String sources
 * are read as char arrays; files, input streams and any other provider go through a seekable byte
 * stream decoded with the provider's charset.
 */
package com.garletia.weave.reader

import java.io._
import java.nio.charset.Charset

trait SourceReader extends Closeable {

  def read(): Char

  def readEncodedString(startPosition: Long, length: Long): String

  def readAsciiString(startPosition: Long, length: Long): String

  def readAscii(): Char = read()

  def lookAheadAscii(): Char

  def position(): Long

  def previousPosition(): Long

  def seek(position: Long): Unit

  def inMemoryReader(): Boolean
}

object SourceReader {
  def apply(sourceProvider: SourceProvider): SourceReader = {
    sourceProvider match {
      case s: StringSourceProvider      => new CharArraySourceReader(s.underling.toCharArray)
      case f: FileSourceProvider        => SeekableStreamSourceReader(SeekableStream(f.underling), f.charset)
      case i: InputStreamSourceProvider => SeekableStreamSourceReader(SeekableStream(i.underling), i.charset)
      case s                            => SeekableStreamSourceReader(SeekableStream(s.asInputStream), s.charset)
    }
  }
}

object CharsetHelper {

  val utf_8_bom: Array[Byte] = Array(0xEF.asInstanceOf[Byte], 0xBB.asInstanceOf[Byte], 0xBF.asInstanceOf[Byte])
  val utf_16_le_bom: Array[Byte] = Array(0xFF.asInstanceOf[Byte], 0xFE.asInstanceOf[Byte])
  val utf_16_be_bom: Array[Byte] = Array(0xFE.asInstanceOf[Byte], 0xFF.asInstanceOf[Byte])
  val utf_32_le_bom: Array[Byte] = Array(0xFF.asInstanceOf[Byte], 0xFE.asInstanceOf[Byte], 0x00.asInstanceOf[Byte], 0x00
    .asInstanceOf[Byte])
  val utf_32_be_bom: Array[Byte] = Array(0x00.asInstanceOf[Byte], 0x00.asInstanceOf[Byte], 0xFE.asInstanceOf[Byte], 0xFF
    .asInstanceOf[Byte])

  /**
   * Matches charset names ignoring case; plain UTF-32 maps to the big-endian mark, while plain
   * UTF-16 and charsets outside the five listed give None.
   */
  def getBom(charset: Charset): Option[Array[Byte]] = {
    if (charset.name().equalsIgnoreCase("UTF-8")) {
      Some(utf_8_bom)
    } else if (charset.name().equalsIgnoreCase("UTF-16LE")) {
      Some(utf_16_le_bom)
    } else if (charset.name().equalsIgnoreCase("UTF-16BE")) {
      Some(utf_16_be_bom)
    } else if (charset.name().equalsIgnoreCase("UTF-32LE")) {
      Some(utf_32_le_bom)
    } else if (charset.name().equalsIgnoreCase("UTF-32") || charset.name().equalsIgnoreCase("UTF-32BE")) {
      Some(utf_32_be_bom)
    } else {
      None
    }
  }

}

trait CharsetEncoder {

  def bytesLength(char: Char): Int
}

object CharsetEncoder {
  /**
   * Prefix matching sends UTF-16, UTF-16LE and UTF-16BE alike to the fixed two-byte count, and the
   * UTF-32 variants to four.
   */
  def apply(charset: Charset): CharsetEncoder = {
    val name = charset.name().toUpperCase
    if (name.startsWith("UTF-16")) {
      UTF_16CharsetEncoder
    } else if (name.startsWith("UTF-32")) {
      UTF_32CharsetEncoder
    } else {
      new DefaultCharsetEncoder(charset)
    }
  }
}

class DefaultCharsetEncoder(charset: Charset) extends CharsetEncoder {
  /**
   * Encodes the single char to count its bytes, e.g. 'é' gives 2 in UTF-8 and 'A' gives 1.
   */
  override def bytesLength(char: Char): Int = char.toString.getBytes(charset).length
}

object UTF_16CharsetEncoder extends CharsetEncoder {
  /**
   * Each char is one UTF-16 code unit and counts as two bytes; no byte-order mark is included.
   */
  override def bytesLength(char: Char): Int = 2
}

object UTF_32CharsetEncoder extends CharsetEncoder {
  override def bytesLength(char: Char): Int = 4
}
