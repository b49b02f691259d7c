/*
 * Reports where an indexed CSV entry sits in the input.
 */
package com.garletia.weave.module.csv.reader

import com.garletia.weave.module.csv.reader.parser.IndexedCSVEntry
import com.garletia.weave.parser.location.IndexedLocation

class CSVLocation(cSVEntry: IndexedCSVEntry) extends IndexedLocation {
  /**
   * For value abc at position 12 this gives "abc : 12".
   */
  override def locationString: String = s"${cSVEntry.value} : ${cSVEntry.position}"

  /**
    * The position within the stream
    */
  override def index: Long = cSVEntry.position
}
