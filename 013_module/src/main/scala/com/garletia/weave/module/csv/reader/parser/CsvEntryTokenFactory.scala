/*
 * Builds a CsvEntryToken from the first two values of a long array, so the array needs at least
 * two.
 */
package com.garletia.weave.module.csv.reader.parser

import com.garletia.weave.module.TokenFactory

class CsvEntryTokenFactory extends TokenFactory[CsvEntryToken] {
  override def create(longs: Array[Long]): CsvEntryToken = CsvEntryToken(longs(0), longs(1))
}
