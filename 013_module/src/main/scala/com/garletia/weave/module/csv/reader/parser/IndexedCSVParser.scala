/*
 * Indexes CSV records lazily over a seekable SourceReader, storing offsets rather than field text.
 * The first lookup skips any lines before the header, reads the header if enabled, then skips the
 * lines before the body. It then calls parse until the requested index is reached, recording each
 * record's start in csvEntries and its column count, plus one token per field. Records already
 * indexed are rebuilt from these tokens without reparsing. The mutable location is the resume
 * point shared by parse and skipLine: each seeks to it before reading and advances it afterwards.
 */
package com.garletia.weave.module.csv.reader.parser

import java.util

import com.garletia.weave.module.reader.{DefaultLongArray, SourceReader}
import com.garletia.weave.module.xml.reader.TokenArray
import com.garletia.weave.parser.location.UnknownLocation

import scala.util.Try

class IndexedCSVParser(val contentReader: SourceReader, cSVSettings: CSVSettings) extends CSVParser(cSVSettings) {

  val recordTokens = new DefaultLongArray()
  val csvEntries = new TokenArray(new CsvEntryTokenFactory())

  var location: Long = 0
  private var initialized = false

  override def close(): Unit = {
    Try(contentReader.close())
    Try(csvEntries.close())
    Try(recordTokens.close())
  }

  /**
   * A record already indexed answers at once; otherwise this parses forward, so a call can grow
   * the index as a side effect.
   */
  def contains(index: Int): Boolean = {
    if (recordTokens.size > index) true
    else {
      elementAt(index).isDefined
    }
  }

  def get(index: Int): IndexedCSVRecord = {
    val parsed = elementAt(index)
    if (parsed.isDefined) {
      new IndexedCSVRecord(parsed.get, headers, hasDuplicateLabels, contentReader)
    } else {
      // The bound reported is how many records have been indexed so far, which may be fewer than
      // the input holds.
      throw new CSVParsingException(s"$index is out of bound max is ${recordTokens.size}",
        UnknownLocation)
    }
  }

  override def skipLine(): Unit = {
    contentReader.seek(location)
    var next = contentReader.lookAheadAscii()
    if (next != '\uffff') {
      var value = contentReader.readAscii()
      next = contentReader.lookAheadAscii()
      location = contentReader.position()
      while (next != '\uffff' && value != '\n' && (value != '\r' || next == '\n')) {
        value = contentReader.readAscii()
        next = contentReader.lookAheadAscii()
        location = contentReader.position()
      }
    }
  }

  private def elementAt(index: Int): Option[Array[IndexedCSVEntry]] = {
    // The preamble runs once: with headerLineNumber 3, two lines are skipped and the header is
    // parsed from the third.
    if (!initialized) {
      initialized = true
      val headerLine = cSVSettings.headerLineNumber
      val hasHeaderLine = headerLine > 0
      if (hasHeaderLine) {
        skipLines(headerLine - 1)
      }
      if (cSVSettings.header) {
        processHeaders(parse())
      }
      skipLines(linesToSkipBeforeBody)
    }
    val size = recordTokens.size
    if (size <= index) {
      // With 2 records indexed and index 4, remaining starts at 2, so three more records are
      // parsed and the third is returned; at end of input parse yields an empty array, remaining
      // still drops, and the loop ends with None.
      var remaining = index - size
      while (remaining >= 0) {
        val nextRecord = parse()
        if (nextRecord.length > 0) {
          val recordOffset = csvEntries.length
          val numOfColumns = nextRecord.length
          // The token packs the offset of this record's first entry in csvEntries together with
          // its column count.
          val recordToken = CsvTokenHelper.createRecordToken(recordOffset, numOfColumns)
          recordTokens += recordToken
          csvEntries ++= (nextRecord map { indexedCsvValue => indexedCsvValue.token })
          if (remaining == 0) {
            return Some(nextRecord)
          }
        }
        remaining -= 1
      }
      return None
    } else {
      val recordToken = recordTokens(index)
      val record = CsvTokenHelper.getRecord(recordToken, csvEntries, contentReader, escape)
      return Some(record)
    }
  }

  private def parse(): Array[IndexedCSVEntry] = {
    // The loop repeats while ignoreEmptyLine is set and a line produced a single zero-length
    // field, so blank lines are skipped.
    var indexedEntries: util.ArrayList[IndexedCSVEntry] = null
    do {
      contentReader.seek(location)
      indexedEntries = new util.ArrayList[IndexedCSVEntry]
      var insideQuotations = false
      var recordEnded = false
      var valueIndex = contentReader.position()
      var size = -1L
      var value = contentReader.readAscii()
      if (value != '\uffff') {
        while (!recordEnded && value != '\uffff') {
          val next = value.toChar
          if (insideQuotations) {
            // An escape followed by a quote or another escape consumes that character, so an
            // escaped quote does not end the quoted section.
            if (isEscapeChar(next) && (isQuoteChar(contentReader.lookAheadAscii().toChar) ||
              isEscapeChar(contentReader.lookAheadAscii().toChar))) {
              contentReader.readAscii()
            } else if (isQuoteChar(next)) {
              insideQuotations = false
              // valueIndex is just past the opening quote, so the size excludes both quotes: for
              // "ab" it is 2.
              size = contentReader.previousPosition() - valueIndex
            }
          } else {
            // Outside quotes, an escape consumes the following character only when requiredEscape
            // accepts it.
            if (isEscapeChar(next) && requiredEscape(contentReader.lookAheadAscii().toChar)) {
              contentReader.readAscii()
            } else if (isQuoteChar(next)) {
              insideQuotations = true
              valueIndex = contentReader.position()
            } else if (isEntrySeparator(next)) {
              // A size already fixed by a closing quote is kept; otherwise the field runs from
              // valueIndex up to the separator.
              size = if (size == -1) contentReader.previousPosition() - valueIndex else size
              val token = CsvEntryToken(valueIndex, size)
              indexedEntries.add(new IndexedCSVEntry(token, contentReader, escape))
              valueIndex = contentReader.position()
              size = -1L
            } else if (isLineEnding(next)) {
              size = if (size == -1) contentReader.previousPosition() - valueIndex else size
              val token = CsvEntryToken(valueIndex, size)
              indexedEntries.add(new IndexedCSVEntry(token, contentReader, escape))
              if (next == '\r' && contentReader.lookAheadAscii().toChar == '\n') {
                contentReader.readAscii()
              }
              recordEnded = true
            }
          }
          if (!recordEnded) {
            value = contentReader.readAscii()
          }
        }
        // If input ended without a line ending, the last field runs to the current position.
        if (!recordEnded) {
          size = if (size == -1) contentReader.position() - valueIndex else size
          val token = CsvEntryToken(valueIndex, size)
          indexedEntries.add(new IndexedCSVEntry(token, contentReader, escape))
        }
      }
      // Saved so the next parse or skipLine resumes right after this record.
      location = contentReader.position()
    } while (cSVSettings.ignoreEmptyLine && indexedEntries.size() == 1 && indexedEntries.get(0).length == 0L)
    indexedEntries.toArray(new Array[IndexedCSVEntry](indexedEntries.size()))
  }

}
