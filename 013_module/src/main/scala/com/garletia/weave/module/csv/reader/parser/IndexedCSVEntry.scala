/*
 * A CSV entry backed by an offset/length token that reads and unescapes its text only when value
 * is asked for.
 */
package com.garletia.weave.module.csv.reader.parser

import com.garletia.weave.module.csv.reader.CSVLocation
import com.garletia.weave.module.reader.SourceReader
import com.garletia.weave.parser.location.Location

class IndexedCSVEntry(val token:CsvEntryToken, contentReader:SourceReader, csvEscape:CSVValueEscape) extends CSVEntry {

  override def value: String = {
    // A zero-length token returns the empty string without touching the reader.
    if (length == 0) {
      ""
    } else
      csvEscape.unescape(contentReader.readEncodedString(position, length))
  }

  def position:Long = token.offset

  def length:Long = token.length

  override def location(): Location = new CSVLocation(this)
}
