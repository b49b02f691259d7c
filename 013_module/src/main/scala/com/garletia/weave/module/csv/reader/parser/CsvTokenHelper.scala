/*
 * Packs a CSV row into one Long by shifting its column count left by RECORD_OFFSET_LEN bits and
 * OR-ing in the index of its first entry token. It unpacks such tokens to build IndexedCSVEntry
 * objects from a token array and a source reader.
 */
package com.garletia.weave.module.csv.reader.parser

import com.garletia.weave.module.reader.SourceReader
import com.garletia.weave.module.xml.reader.XmlTokenHelper.lengthToMask
import com.garletia.weave.module.xml.reader.TokenArray

object CsvTokenHelper {

  /**
    * Bits reserved for the entry offset
    */
  val ENTRY_OFFSET_LEN = 64

  /**
    * Bits reserved for the entry length
    */
  val ENTRY_LENGTH_LEN = 64

  /**
    * Bits of a record token holding the number of columns
    */
  val RECORD_LENGTH_LEN = 20

  /**
    * Bits of a record token holding the offset of its first entry
    */
  val RECORD_OFFSET_LEN = 44

  val MAX_ENTRY_OFFSET = lengthToMask(ENTRY_OFFSET_LEN)
  val MAX_ENTRY_LEN = lengthToMask(ENTRY_LENGTH_LEN)
  val MAX_RECORD_LEN = lengthToMask(RECORD_LENGTH_LEN)
  val MAX_RECORD_OFFSET = lengthToMask(RECORD_OFFSET_LEN)

  val MASK_ENTRY_OFFSET: Long = MAX_ENTRY_OFFSET
  val MASK_RECORD_LEN: Long = MAX_RECORD_LEN << RECORD_OFFSET_LEN

  type CsvRecordToken = Long
  final implicit class CsvRecordTokenWrapper(val token: CsvRecordToken) extends AnyVal {

    def getCsvRecordLength: Int = {
      ((token & MASK_RECORD_LEN) >>> RECORD_OFFSET_LEN).toInt
    }

    def getCsvRecordOffset: Long = {
      token & MASK_ENTRY_OFFSET
    }
  }

  def createRecordToken(offset: Long, numOfColumns: Int): CsvRecordToken = {
    // The count is masked to RECORD_LENGTH_LEN bits before shifting, so 3 columns become 3 << 44.
    val lengthLong = (numOfColumns & MAX_RECORD_LEN) << RECORD_OFFSET_LEN
    val offsetLong = offset & MASK_ENTRY_OFFSET
    lengthLong | offsetLong
  }

  /**
   * Reads numOfColumns consecutive entry tokens starting at the record offset, so offset 10 with 3
   * columns yields entries 10, 11 and 12, each sharing the reader and escape.
   */
  def getRecord(recordToken: CsvRecordToken, csvEntries: TokenArray[CsvEntryToken], contentReader: SourceReader, escape:CSVValueEscape): Array[IndexedCSVEntry] = {
    val recordOffset = recordToken.getCsvRecordOffset
    val numOfColumns = recordToken.getCsvRecordLength
    (recordOffset until recordOffset + numOfColumns).map(i => new IndexedCSVEntry(csvEntries(i.toInt), contentReader, escape)).toArray
  }
}
