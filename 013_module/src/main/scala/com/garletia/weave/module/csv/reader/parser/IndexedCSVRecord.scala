/*
 * CSV record that labels its entries from the headers by position, and builds its location from
 * the content reader when asked instead of storing one.
 */
package com.garletia.weave.module.csv.reader.parser

import com.garletia.weave.module.reader.SourceReader

class IndexedCSVRecord(val entries: Array[_ <: CSVEntry], headers: Array[String], val hasDuplicateLabels: Boolean, val contentReader : SourceReader) extends CSVRecord {

  override def location(): IndexedCSVRecordLocation = new IndexedCSVRecordLocation(this, contentReader)

  // Entries beyond the known headers get a generated label from their index
  lazy private val entryLabels: Array[String] = {
    entries.zipWithIndex.map { case (_, i) =>
      if (headers.length > i) {
        headers(i)
      } else {
        // With two headers and three entries, the third label is label_prefix followed by 2.
        CSVParser.label_prefix + i
      }
    }
  }

  override val labels: Array[String] = entryLabels
}
