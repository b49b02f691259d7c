/*
 * Describes a parsed CSV row: its entries, column labels, a duplicate-label flag and location.
 */
package com.garletia.weave.module.csv.reader.parser

import com.garletia.weave.parser.location.LocationCapable

trait CSVRecord extends LocationCapable {
  val entries:Array[_ <: CSVEntry]
  val labels:Array[String]
  val hasDuplicateLabels:Boolean

}
