package com.garletia.weave.reader.csv.parser

import com.garletia.weave.reader.ResourceManager

/**
  * Parser for CSV according to few parsers' configuration
  */

abstract class CSVParser(val cSVSettings: CSVSettings) extends ResourceManager {

  val escape = new CSVValueEscape(cSVSettings)
  var headers: Seq[String] = Seq()
  var headersWithIndex: Map[String, Seq[(String, Int)]] = Map()

  /**
   * Only the first call records headers; later calls are ignored. Duplicate labels keep every
   * position, e.g. a,b,a maps "a" to (a,0),(a,2).
   */
  def processHeaders(entries: Seq[_ <: CSVEntry]): Unit = {
    if (headers.isEmpty) {
      headers = entries.map(_.value)
      headersWithIndex = headers.zipWithIndex.map(labelWithIndex => (labelWithIndex._1, labelWithIndex._2)).groupBy(_._1)
    }
  }

  def linesToSkipBeforeBody: Int = {
    val headerLine: Int = cSVSettings.headerLineNumber
    val bodyLine: Int = cSVSettings.bodyStartLineNumber
    val hasHeaderLine: Boolean = headerLine > 0
    val hasBodyLine: Boolean = bodyLine > 0
    if (hasHeaderLine && hasBodyLine) {
      //user wants to skip some lines before or after the header and/or after the body has started
      (bodyLine - headerLine) - 1
    } else if (hasBodyLine) {
      //user doesn't want to skip any lines between the header and the body, but wants to skip initial lines
      processHeader(bodyLine - 1)
    } else {
      //user doesn't want to skip initial lines.
      0
    }
  }

  def skipLines(n: Int): Unit = 1 to n foreach (_ => skipLine())

  def skipLine(): Unit

  def requiredEscape(char: Char): Boolean = isQuoteChar(char) || isEntrySeparator(char) || isLineEnding(char) || isEscapeChar(char)

  def isQuoteChar(c: Char): Boolean = cSVSettings.quote == c

  def isEntrySeparator(c: Char): Boolean = cSVSettings.separator == c

  def isEscapeChar(c: Char): Boolean = cSVSettings.escape == c

  def isLineEnding(c: Char): Boolean = c == '\n' || c == '\r'

  private def processHeader(n: Int): Int = {
    if (cSVSettings.header) {
      n - 1
    } else {
      n
    }
  }
}

object CSVParser {
  var label_prefix = "column_"
}
