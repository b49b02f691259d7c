package com.garletia.weave.module.csv.reader.parser

import com.garletia.weave.parser.location.Location

case class DefaultCSVRecord(entries: Array[_ <: CSVEntry], headers: Array[String], hasDuplicateLabels: Boolean, location: Location) extends CSVRecord {

  // Entries beyond the known headers get a generated label from their index
  lazy private val entryLabels : Array[String]= {
    entries.zipWithIndex.map { case (_, i) =>
      if(headers.length > i) {
        headers(i)
      } else {
        // With headers a and b, the third entry (index 2) becomes label_prefix + 2.
        CSVParser.label_prefix + i
      }
    }
  }

  /**
   * As a strict val, this forces the lazy labels once, at construction.
   */
  override val labels: Array[String] = entryLabels
}
