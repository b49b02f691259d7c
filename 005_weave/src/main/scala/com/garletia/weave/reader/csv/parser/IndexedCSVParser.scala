/*
 * Parses CSV lazily from a seekable SourceReader, reading records only as far as a requested
 * index. The first lookup skips to the header line, reads it, then skips the lines before the
 * body. Each later parse seeks to location, the offset just past the last consumed line. Every
 * parsed record is kept as a packed token in recordTokens that points at its entry tokens in
 * csvEntries, so an index that was already reached is rebuilt from those offsets instead of being
 * parsed again.
 */
package com.garletia.weave.reader.csv.parser

import java.util

import com.garletia.weave.parser.ast.capabilities.location.UnknownLocation
import com.garletia.weave.reader.{DefaultLongArray, SourceReader}
import com.garletia.weave.reader.xml.TokenArray

import scala.annotation.switch

class IndexedCSVParser(val contentReader: SourceReader, cSVSettings: CSVSettings) extends CSVParser(cSVSettings)
{

  registerCloseable(contentReader)

  val recordTokens = registerCloseable(new DefaultLongArray())
  val csvEntries = registerCloseable(new TokenArray())
  /**
   * Offset where the next parse or skipLine resumes; both seek here before reading and store the
   * position after the line they consumed.
   */
  var location: Long = 0
  private var initialized = false

  /**
   * An already-parsed index answers without reading; otherwise this parses forward up to index,
   * which advances location and grows both token arrays.
   */
  def contains(index: Int): Boolean = recordTokens.size > index || elementAt(index).isDefined

  /**
   * Fails with CSVParsingException when input ends before index is reached; the message reports
   * how many records were parsed.
   */
  def get(index: Int): CSVRecord = {
    val parsed: Option[Seq[IndexedCSVEntry]] = elementAt(index)
    if (parsed.isDefined) {
      new CSVRecord(parsed.get, headers, headersWithIndex, new IndexedCSVRecordLocation(parsed.get, contentReader))
    } else {
      throw new CSVParsingException(s"$index is out of bound max is ${recordTokens.size}", UnknownLocation)
    }
  }

  def skipLine(): Unit = {
    contentReader.seek(location)
    var next = contentReader.lookAheadAscii()
    if(next != '\uffff') {
      var value = contentReader.readAscii()
      next = contentReader.lookAheadAscii()
      location = contentReader.position()
      // Stops after a \n, or after a \r not followed by \n, so \r\n counts as one ending: for
      // a\r\nb the loop passes a and \r, stops after \n and leaves location at b. It also stops at
      // end of input.
      while(next != '\uffff' && value != '\n' && (value != '\r' || next == '\n')) {
        value = contentReader.readAscii()
        next = contentReader.lookAheadAscii()
        location = contentReader.position()
      }
    }
  }

  private def elementAt(index: Int): Option[Seq[IndexedCSVEntry]] = {
    // The first lookup sets up the parser: it skips to the header line,
    // reads it, then skips to the body.
    if (!initialized) {
      initialized = true
      val headerLineNumber1: Int = this.cSVSettings.headerLineNumber
      val hasHeaderLine = headerLineNumber1 > 0
      if (hasHeaderLine) {
        skipLines(headerLineNumber1 - 1)
      }
      if (this.cSVSettings.header) {
        processHeaders(parse())
      }
      skipLines(linesToSkipBeforeBody)
    }

    val size: Long = recordTokens.size
    // Example: with 2 records stored and index 4, remaining starts at 2, records 2, 3 and 4 are
    // parsed, and the third one is returned.
    if (size <= index) {
      var remaining = index - size
      while (remaining >= 0) {
        val nextRecord = parse()
        // An empty result means end of input; it stores nothing but still uses up a turn, so the
        // loop runs out and returns None.
        if(nextRecord.nonEmpty) {
          // Taken before appending, so it is the position of this record's first entry in
          // csvEntries.
          val recordOffset: Long = csvEntries.length
          val numOfColumns: Int = nextRecord.length
          val recordToken = CsvTokenHelper.createRecordToken(recordOffset, numOfColumns)
          recordTokens += recordToken
          csvEntries ++= nextRecord.map(_.token)
          if(remaining == 0) {
            return Some(nextRecord)
          }
        }
        remaining = remaining - 1
      }
      None
    } else {
      // Already parsed: the record is rebuilt from the stored entry offset and column count.
      val recordToken = recordTokens(index)
      val record = CsvTokenHelper.getRecord(recordToken, csvEntries, contentReader, escape)
      Some(record)
    }
  }

  /**
   * Reads one line from location into entries holding a start offset and a length; at end of input
   * it returns an empty array.
   */
  private def parse(): Seq[IndexedCSVEntry] = {
    var indexedEntries: util.ArrayList[IndexedCSVEntry] = null
    do {
      contentReader.seek(location)
      indexedEntries = new util.ArrayList[IndexedCSVEntry]

      var insideQuotations = false
      var recordEnded = false
      var valueIndex: Long = contentReader.position()
      var size: Long = -1
      var value = contentReader.readAscii()
      if (value != '\uffff') {
        do {
          val next = value
          if (insideQuotations) {
            // An escape before a quote or an escape char consumes that char, so it neither closes
            // the field nor starts another escape.
            if (isEscapeChar(next) && (isQuoteChar(contentReader.lookAheadAscii()) || isEscapeChar(contentReader.lookAheadAscii()))) {
              contentReader.readAscii()
            }
            else if (isQuoteChar(next)) {
              insideQuotations = false
              // valueIndex was set just after the opening quote and the length stops before the
              // closing one, so "ab" yields only the two letters; characters up to the separator
              // don't change this size.
              size = contentReader.previousPosition() - valueIndex
            }
          } else if (isEscapeChar(next) && requiredEscape(contentReader.lookAheadAscii())) {
            contentReader.readAscii()
          } else if (isQuoteChar(next)) {
            insideQuotations = true
            valueIndex = contentReader.position()
          } else if (isEntrySeparator(next)) {
            // An unquoted field runs from valueIndex to just before the separator.
            size = if (size == -1) contentReader.previousPosition() - valueIndex else size
            val token: Array[Long] = CsvEntryToken(valueIndex, size)
            indexedEntries.add(new IndexedCSVEntry(token, contentReader, escape))
            valueIndex = contentReader.position()
            size = -1
          } else if (isLineEnding(next)) {
            size = if (size == -1) contentReader.previousPosition() - valueIndex else size
            val token: Array[Long] = CsvEntryToken(valueIndex, size)
            indexedEntries.add(new IndexedCSVEntry(token, contentReader, escape))
            // A \r followed by \n is a single line ending; the \n is consumed here so the next
            // parse doesn't see an empty line.
            if ((next: @switch) match {
              case '\r' if contentReader.lookAheadAscii() == '\n' => true
              case _ => false
            }) {
              contentReader.readAscii()
            }
            recordEnded = true
          }
          if (!recordEnded) {
            value = contentReader.readAscii()
          }
        } while (!recordEnded && value != '\uffff')
        if (!recordEnded) {
          // Input ended without a line ending and no terminator was read, so the last field runs
          // to the current position.
          size = if (size == -1) contentReader.position() - valueIndex else size
          val token: Array[Long] = CsvEntryToken(valueIndex, size)
          indexedEntries.add(new IndexedCSVEntry(token, contentReader, escape))
        }
      }
      location = contentReader.position()
      // An empty line yields a single empty entry; skip it when empty lines are ignored
    } while (cSVSettings.ignoreEmptyLine && indexedEntries.size == 1 && indexedEntries.get(0).length == 0)
    indexedEntries.toArray(new Array[IndexedCSVEntry](indexedEntries.size()))
  }

}
