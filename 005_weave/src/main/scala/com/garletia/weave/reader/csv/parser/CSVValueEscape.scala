/*
 * Escapes and unescapes CSV field text using the separator, quote and escape characters of the
 * shared settings. unescape removes an escape char only before a char that requiredEscape accepts,
 * escapeUnquotedString prefixes separators, quotes, escapes and line endings, and
 * escapeQuotedString prefixes only quotes and escapes.
 */
package com.garletia.weave.reader.csv.parser

class CSVValueEscape(val csvSettings: CSVSettings) {

  def unescape(value: String): String = {
    val result = new StringBuilder
    val array = value.toCharArray
    var i = 0
    while (i < array.length) {
      val char = array(i)
      // An escape char that is last or precedes an ordinary char is kept, so with escape '\\' the
      // text a\,b becomes a,b but a\x stays unchanged.
      if (!isEscapeChar(char) || i + 1 >= array.length || !requiredEscape(array(i + 1))) {
        result.append(char)
      } else {
        result.append(array(i + 1))
        // Skips the escaped char so it is not re-examined; two escape chars yield one.
        i = i + 1
      }
      i = i + 1
    }
    result.toString
  }

  def requiredEscape(char: Char): Boolean = isQuotedChar(char) || isRecordSeparator(char) || isLineEnding(char) || isEscapeChar(char)

  private def isLineEnding(c: Char): Boolean = c == '\n' || c == '\r'

  private def isQuotedChar(c: Char): Boolean = csvSettings.quote == c

  private def isRecordSeparator(c: Char): Boolean = csvSettings.separator == c

  private def isEscapeChar(c: Char): Boolean = csvSettings.escape == c

  def escapeUnquotedString(value: String): String = {
    val result = new StringBuilder
    val array = value.toCharArray
    array.foreach(char => {
      if (char == csvSettings.escape
        || char == csvSettings.separator
        || char == csvSettings.quote
        || char == '\n'
        || char == '\r') {
        result.append(csvSettings.escape)
      }
      result.append(char)
    })
    result.toString
  }

  def escapeQuotedString(value: String): String = {
    val result = new StringBuilder
    val array = value.toCharArray
    array.foreach(char => {
      // Inside quotes, separators and line endings need no escape.
      if (char == csvSettings.escape
        || char == csvSettings.quote) {
        result.append(csvSettings.escape)
      }
      result.append(char)
    })
    result.toString
  }
}
