/*
 * Defines a cursor-based char reader and picks its implementation from a provider. It also adds
 * charset helpers that give each encoding's byte-order mark and the number of bytes one char
 * takes.
 */
package com.garletia.weave.module.reader

import java.nio.charset.Charset

trait SourceReader {

  def read() : Char

  def readEncodedString(startPosition : Long, length : Long) : String

  def readAsciiString(startPosition : Long, length : Long) : String

  def close() : Unit

  /**
   * Defaults to read(), so it advances the cursor in the same way.
   */
  def readAscii() : Char = {
    read()
  }

  def lookAheadAscii() : Char

  def position() : Long

  def previousPosition() : Long

  def seek(position : Long) : Unit

}

object SourceReader {

  /**
   * Strings are read from a char array, so their positions count chars. Files and streams go to
   * SeekableStreamSourceReader with the provider's charset. Any other provider goes through
   * asInputStream, which throws for JavaObjectSourceProvider.
   */
  def apply(sourceProvider: SourceProvider): SourceReader = {
    sourceProvider match {
      case sourceProvider : StringSourceProvider => new CharArraySourceReader(sourceProvider.underling.toCharArray)
      case sourceProvider : FileSourceProvider => SeekableStreamSourceReader(SeekableStream(sourceProvider.underling), sourceProvider.charset)
      case sourceProvider : InputStreamSourceProvider => SeekableStreamSourceReader(SeekableStream(sourceProvider.underling), sourceProvider.charset)
      case _ => SeekableStreamSourceReader(SeekableStream(sourceProvider.asInputStream), sourceProvider.charset)
    }
  }

}

object CharsetHelper {

  val utf_8_bom = Array(0xEF.toByte, 0xBB.toByte, 0xBF.toByte)
  val utf_16_le_bom = Array(0xFF.toByte, 0xFE.toByte)
  val utf_16_be_bom = Array(0xFE.toByte, 0xFF.toByte)
  val utf_32_le_bom = Array(0xFF.toByte, 0xFE.toByte, 0x00.toByte, 0x00.toByte)
  val utf_32_be_bom = Array(0x00.toByte, 0x00.toByte, 0xFE.toByte, 0xFF.toByte)

  /**
   * Matches the charset name ignoring case. Plain UTF-32 gets the big-endian mark, while plain
   * UTF-16 and every other name give None.
   */
  def getBom(charset: Charset) : Option[Array[Byte]] ={
    if(charset.name().equalsIgnoreCase("UTF-8")){
      Some(utf_8_bom)
    }else if(charset.name().equalsIgnoreCase("UTF-16LE")) {
      Some(utf_16_le_bom)
    }else if(charset.name().equalsIgnoreCase("UTF-16BE")) {
      Some(utf_16_be_bom)
    }else if(charset.name().equalsIgnoreCase("UTF-32LE")) {
      Some(utf_32_le_bom)
    }else if(charset.name().equalsIgnoreCase("UTF-32") || charset.name().equalsIgnoreCase("UTF-32BE")) {
      Some(utf_32_be_bom)
    } else {
      None
    }
  }
}

trait CharsetEncoder {
  def bytesLength(char : Char) : Int
}

object CharsetEncoder {
  /**
   * The name prefix decides. UTF-16, UTF-16LE and UTF-16BE all count 2 bytes per char, the UTF-32
   * names count 4, and any other charset is measured by actually encoding the char.
   */
  def apply(charset: Charset) : CharsetEncoder = {
    val name = charset.name().toUpperCase
    if(name.startsWith("UTF-16")){
      UTF_16CharsetEncoder
    } else if(name.startsWith("UTF-32")){
      UTF_32CharsetEncoder
    } else {
      new DefaultCharsetEncoder(charset)
    }
  }
}

class DefaultCharsetEncoder(charset: Charset) extends CharsetEncoder {
  /**
   * Encodes the single char and counts the bytes, for example 1 for 'a' and 2 for 'é' in UTF-8.
   */
  override def bytesLength(char: Char): Int = {
    char.toString.getBytes(charset).length
  }
}

object UTF_16CharsetEncoder extends CharsetEncoder {
  override def bytesLength(char: Char): Int = 2
}

object UTF_32CharsetEncoder extends CharsetEncoder {
  override def bytesLength(char: Char): Int = 4
}
