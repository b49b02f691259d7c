/*
 * Streams CSV records from a SourceReader as an Iterator, reading one character at a time.
 * Construction moves the reader past the configured header and skip lines. hasNext then parses one
 * record ahead into a buffered slot that next hands out. Each record is built entry by entry:
 * unquoted parsing hands off to quoted parsing when a quote opens an entry, and each entry reports
 * whether it also ended the record.
 */
package com.garletia.weave.module.csv.reader.parser

import com.garletia.weave.module.reader.SourceReader
import com.garletia.weave.parser.location.UnknownLocation

import scala.collection.mutable.ArrayBuffer

class StreamingCSVParser(val sourceReader: SourceReader, cSVSettings: CSVSettings) extends CSVParser(cSVSettings) with Iterator[CSVRecord] {

  override def close(): Unit = sourceReader.close()

  /**
   * Record parsed by hasNext but not yet returned by next; None means nothing is buffered.
   */
  private var _next: Option[Seq[CSVEntry]] = None

  // Runs during construction, so the first hasNext already starts at the body rows.
  processHeaders()

  override def next(): CSVRecord = {
    if (hasNext()) {
      val entries: Seq[CSVEntry] = _next.get
      // Clearing the slot makes the following hasNext parse a fresh record.
      _next = None
      DefaultCSVRecord(entries.toArray, headers, hasDuplicateLabels, UnknownLocation)
    } else {
      throw new CSVParsingException("No more csv items to process.", UnknownLocation)
    }
  }

  override def hasNext(): Boolean = {
    if (_next.isEmpty) {
      _next = parseNext()
    }
    _next.isDefined
  }

  /**
   * Consumes through the next line ending. A '\r' followed by '\n' reads both, while a lone '\r'
   * returns right after it is read.
   */
  override def skipLine(): Unit = {
    var next: Char = sourceReader.lookAheadAscii()
    if (!isEndOfInput(next)) {
      var value: Char = sourceReader.readAscii()
      next = sourceReader.lookAheadAscii()
      // Also stops when the lookahead is end of input, leaving that last character unread.
      while (!isEndOfInput(next) && value != '\n') {
        if (value == '\r') {
          if (next != '\n') {
            return
          }
        }
        value = sourceReader.readAscii()
        next = sourceReader.lookAheadAscii()
      }
    }
  }

  def endOfLine(value: Char): Boolean = value == '\n' || value == '\r'

  def read(): Char = {
    sourceReader.read()
  }

  /**
   * A headerLineNumber of 3 skips two lines, so the header is read from the third line. The labels
   * come from the first record parsed after that.
   */
  def processHeaders(): Unit = {
    //Should try to skip the header line first
    val headerLine = cSVSettings.headerLineNumber
    val hasHeaderLine = headerLine > 0
    if (hasHeaderLine) {
      skipLines(headerLine - 1)
    }
    if (cSVSettings.header) {
      val csvRecord = parseNext()
      if (csvRecord.isDefined) {
        processHeaders(csvRecord.get.toArray)
      }
    }
    skipLines(linesToSkipBeforeBody)
  }

  /**
    * Parses the next record of the stream, skipping empty lines when they are to be ignored.
    *
    * @return the entries of the record, or None at the end of the input.
    */
  private def parseNext(): Option[Seq[CSVEntry]] = {
    val value: Char = sourceReader.lookAheadAscii()
    if (isEndOfInput(value)) {
      None
    } else {
      var recordFinished: Boolean = false
      val recordEntries: ArrayBuffer[CSVEntry] = new ArrayBuffer[CSVEntry]
      while (!recordFinished) {
        val quotedEntry: (CSVEntry, Boolean) = processNonQuotedEntry()
        recordFinished = quotedEntry._2
        recordEntries += quotedEntry._1
        // A whitespace-only line yields a single blank entry; recursing drops it and parses the
        // following line instead.
        if (recordFinished && cSVSettings.ignoreEmptyLine && recordEntries.length == 1 && recordEntries(0).value.trim.isEmpty) {
          //Empty line here we must discard it.
          return parseNext()
        }
      }
      Some(recordEntries)
    }
  }

  /**
   * Called after a closing quote. It discards characters up to a separator (returns false, so the
   * record continues) or up to a line ending or end of input (returns true). In "ab"x, the x is
   * dropped.
   */
  def consumeUntilEndOfEntry(): Boolean = {
    var next = read()
    while (!isEntrySeparator(next)) {
      if (isEndOfInput(next)) {
        return true
      }
      if (isLineEnding(next)) {
        if (next == '\r' && sourceReader.lookAheadAscii() == '\n') {
          sourceReader.readAscii()
        }
        return true
      }
      next = read()
    }
    false
  }

  def processQuotedEntry(): (CSVEntry, Boolean) = {
    var result: (CSVEntry, Boolean) = null
    val valueEntry: StringBuilder = new StringBuilder
    while (result == null) {
      val next: Char = read()
      // An escape followed by a quote or another escape appends that character itself, so an
      // escaped quote does not close the entry.
      if (isEscapeChar(next) && (isQuoteChar(sourceReader.lookAheadAscii()) || isEscapeChar(sourceReader.lookAheadAscii()))) {
        // The escape itself is dropped and only the following character is kept.
        valueEntry.append(read())
      } else if (isQuoteChar(next)) {
        result = DefaultCSVEntry(valueEntry.toString) -> consumeUntilEndOfEntry()
      } else if (isEndOfInput(next)) {
        // An unclosed quote keeps the text read so far and ends the record.
        result = DefaultCSVEntry(valueEntry.toString) -> true
      } else {
        valueEntry.append(next)
      }
    }
    result
  }

  def processNonQuotedEntry(): (CSVEntry, Boolean) = {
    var result: (CSVEntry, Boolean) = null
    val valueEntry: StringBuilder = new StringBuilder
    while (result == null) {
      val next: Char = read()
      if (isEscapeChar(next) && requiredEscape(sourceReader.lookAheadAscii())) {
        valueEntry.append(read())
      } else if (isQuoteChar(next)) {
        // Leading whitespace before an opening quote is discarded, because the quoted entry starts
        // a new builder.
        if (valueEntry.toString().trim().isEmpty) {
          result = processQuotedEntry()
        } else {
          //Quote appearing in the middle of a entry must be treated as a normal char
          valueEntry.append(next)
        }
      } else if (isEntrySeparator(next)) {
        result = DefaultCSVEntry(valueEntry.toString) -> false
      } else if (isEndOfInput(next)) {
        result = DefaultCSVEntry(valueEntry.toString) -> true
      } else if (isLineEnding(next)) {
        //We must treat \r\n as a single character
        result = DefaultCSVEntry(valueEntry.toString) -> true
        // Consuming the '\n' of "\r\n" stops the next record from starting with an empty line.
        if (next == '\r' && sourceReader.lookAheadAscii() == '\n') {
          sourceReader.readAscii()
        }
      } else {
        valueEntry.append(next)
      }
    }
    result
  }

  def isEndOfInput(next: Char): Boolean = {
    next == '\uffff'
  }

}
