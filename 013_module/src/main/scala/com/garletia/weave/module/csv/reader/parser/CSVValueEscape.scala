/*
 * Adds and removes escape characters in CSV field text, using the separator, quote and escape
 * chars held in the given settings. Unquoted values get the escape char before escape, separator
 * and line-ending chars, while quoted values get it only before escape and quote chars.
 */
package com.garletia.weave.module.csv.reader.parser

class CSVValueEscape(val csvSettings: CSVSettings) {

  def unescape(value: String): String = {
    val result = StringBuilder.newBuilder
    val array: Array[Char] = value.toCharArray
    var position = 0
    while (position < array.length) {
      val c = array(position)
      c match {
        // An escape char is dropped only when the char after it needs escaping: with escape '\\'
        // and separator ',', "a\\,b" gives "a,b" but "a\\x" stays as it is. This increment and the
        // one below together skip the pair.
        case c if isEscapeChar(c) && position+1 < array.length && requiredEscape(array(position+1)) => { result.append(array(position+1)); position += 1 }
        case c => result.append(c)
      }
      position += 1
    }
    result.toString()
  }

  def requiredEscape(char: Char): Boolean = isQuotedChar(char) || isRecordSeparator(char) || isLineEnding(char) || isEscapeChar(char)

  private def isLineEnding(c: Char) = c == '\n' || c == '\r'

  private def isQuotedChar(c: Char) = csvSettings.quote == c

  private def isRecordSeparator(c: Char) = csvSettings.separator == c

  private def isEscapeChar(c: Char) = csvSettings.escape == c

  def escapeUnquotedString(value: String): String = {
    val result = StringBuilder.newBuilder
    value.toCharArray.foreach {
      case c if c == csvSettings.escape || c == csvSettings.separator || c == '\n' || c == '\r' => result.append(csvSettings.escape).append(c)
      case c => result.append(c)
    }
    result.toString()
  }

  def escapeQuotedString(value: String): String = {
    val result = StringBuilder.newBuilder
    value.toCharArray.foreach {
      case c if c == csvSettings.escape || c == csvSettings.quote => result.append(csvSettings.escape).append(c)
      case c => result.append(c)
    }
    result.toString()
  }
}
