/*
 * Stores an entry's source offset and length; toLongs returns them in that order.
 */
package com.garletia.weave.module.csv.reader.parser

import com.garletia.weave.module.IndexedReaderToken

case class CsvEntryToken(offset:Long, length:Long) extends IndexedReaderToken {

  override def toLongs: Array[Long] = Array(offset, length)

}
