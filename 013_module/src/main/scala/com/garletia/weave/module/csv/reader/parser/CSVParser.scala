/*
 * Base for CSV parsers: subclasses supply skipLine, while this class keeps the labels from the
 * first header row, flags repeated labels, works out how many lines lie between header and body,
 * and tests characters against the configured quote, separator and escape.
 */
package com.garletia.weave.module.csv.reader.parser

abstract class CSVParser(val cSVSettings: CSVSettings) {

  val escape = new CSVValueEscape(cSVSettings)
  var headers: Array[String] = Array()
  var hasDuplicateLabels: Boolean = false

  /**
   * Only a call made while headers is still empty takes effect; labels a,b,a set
   * hasDuplicateLabels because distinct leaves 2 of 3.
   */
  def processHeaders(entries: Array[_ <: CSVEntry]) = {
    if (headers.isEmpty) {
      headers = entries.map(_.value)
      hasDuplicateLabels = headers.distinct.size != headers.size
    }
  }

  /**
    * Returns the number of lines to skip before the body
    */
  def linesToSkipBeforeBody = {
    cSVSettings.headerLineNumber -> cSVSettings.bodyStartLineNumber match {
      case (headerLine, bodyLine) if headerLine > 0 && bodyLine > 0 => bodyLine - headerLine - 1
      case (_, bodyLine) if bodyLine > 0 => {
        def processHeader(n: Int): Int = {
          if (cSVSettings.header) {
            n -1
          } else {
             n
          }
        }
        processHeader(bodyLine - 1)
      }
      case _ => 0
    }
  }

  def close(): Unit = {}

  def skipLines(n: Int) = {
    for (line <- 1 to n) skipLine()
  }

  def skipLine(): Unit

  def requiredEscape(char: Char): Boolean = {
    isQuoteChar(char) || isEntrySeparator(char) || isLineEnding(char) || isEscapeChar(char)
  }

  def isQuoteChar(c: Char): Boolean = cSVSettings.quote == c

  def isEntrySeparator(c: Char): Boolean = cSVSettings.separator == c

  def isEscapeChar(c: Char): Boolean = cSVSettings.escape == c

  def isLineEnding(c: Char): Boolean = (c == '\n' || c == '\r')
}

object CSVParser {

  var label_prefix = "column_"
}
