/*
 * Supplies parboiled2 with a whole string in memory. A read past the end yields EOI, and a slice
 * end past the end is clamped. The companion builds the input from a string, stream, Source or
 * file by reading all of the content first.
 */
package com.garletia.weave.parser

import java.io.{File, InputStream}

import org.parboiled2.ParserInput.DefaultParserInput
import org.parboiled2._

import scala.io.Source

/**
  * Parser input that reads from a String and limits the access of the index to the string length.
  * @param string the underlying string
  */
class SafeStringBasedParserInput(string: String) extends DefaultParserInput {

  /**
   * Any index at or past the length gives EOI instead of throwing. For "ab", charAt(2) is EOI.
   */
  def charAt(ix: Int): Char = if (ix >= string.length) EOI else string.charAt(ix)

  override def toString() = string

  def length = string.length

  /**
   * Only end is clamped: for "abc", sliceString(1, 10) gives "bc".
   */
  def sliceString(start: Int, end: Int): String = string.substring(start, safeIndex(end))

  def sliceCharArray(start: Int, end: Int): Array[Char] = {
    val chars = new Array[Char](end - start)
    string.getChars(start, end, chars, 0)
    chars
  }

  def safeIndex(ix: Int) = if (ix > string.length) string.length else ix
}

object SafeStringBasedParserInput {
  def apply(content: String): SafeStringBasedParserInput = new SafeStringBasedParserInput(content)

  def apply(content: InputStream): SafeStringBasedParserInput = new SafeStringBasedParserInput(scala.io.Source.fromInputStream(content).mkString)

  def apply(content: Source): SafeStringBasedParserInput = new SafeStringBasedParserInput(content.mkString)

  def apply(content: File): SafeStringBasedParserInput = {
    val source = scala.io.Source.fromFile(content)
    // The file source is closed after reading, even if mkString throws.
    try new SafeStringBasedParserInput(source.mkString) finally source.close()
  }
}
