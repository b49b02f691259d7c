/*
 * Describes a position in parsed CSV input as the entry's value, a colon, then its position.
 */
package com.garletia.weave.reader.csv

import com.garletia.weave.parser.ast.capabilities.location.Location
import com.garletia.weave.reader.csv.parser.IndexedCSVEntry

class CSVLocation(cSVEntry : IndexedCSVEntry) extends Location {
  override def locationString: String = cSVEntry.value + " : " + cSVEntry.position
}
