/*
 * Reports a record's location as the raw source text running from its first entry's start to its
 * last entry's end, read through the record's reader.
 */
package com.garletia.weave.module.csv.reader.parser

import com.garletia.weave.module.reader.SourceReader
import com.garletia.weave.parser.location.Location

  class IndexedCSVRecordLocation(record:IndexedCSVRecord, contentReader: SourceReader) extends Location {

    override def locationString: String = {
      if (record.entries.nonEmpty) {
        val first = record.entries(0).asInstanceOf[IndexedCSVEntry]
        val last = record.entries(record.entries.length - 1).asInstanceOf[IndexedCSVEntry]
        // First at 10 and last at 20 with length 5 reads a span of 15 from offset 10.
        record.contentReader.readEncodedString(first.position, last.position - first.position + last.length)
      } else {
        ""
      }
    }
  }
