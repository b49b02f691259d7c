/*
 * A parsed CSV field that exposes its text value and a source location.
 */
package com.garletia.weave.module.csv.reader.parser

import com.garletia.weave.parser.location.LocationCapable

trait CSVEntry extends LocationCapable {
  def value:String
}
