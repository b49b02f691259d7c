package com.garletia.weave.reader.csv.parser

import com.garletia.weave.parser.ast.capabilities.location._

case class DefaultCSVRecord(override val entries: Array[_ <: CSVEntry],
                            headers: Array[String],
                            override val hasDuplicateLabels: Boolean,
                            override val location: Location) extends CSVRecord {

  // Columns without a header get a generated label made of the prefix and the column index
  private lazy val entryLabels: Array[String] = entries.zipWithIndex.map(entryWithIndex =>
    if (headers.size > entryWithIndex._2) headers(entryWithIndex._2)
    else CSVParser.label_prefix + entryWithIndex._2)

  /**
   * Being a strict val, this forces entryLabels at construction. With two headers and three
   * entries, the labels are both headers, then the prefix plus 2.
   */
  override val labels: Array[String] = entryLabels
}
