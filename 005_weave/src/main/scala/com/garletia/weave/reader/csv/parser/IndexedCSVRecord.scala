/*
 * Reads CSV records lazily from packed token indexes over a shared SourceReader. An entry token is
 * a two-Long array holding an offset and a length. A record token is a Long that combines a column
 * count with the offset of that record's first entry token. getRecord decodes a record token and
 * wraps each of its consecutive entry tokens in an IndexedCSVEntry, which reads and unescapes its
 * text only when asked. CSVRecord pairs the entries with the header names and makes up labels for
 * any extra columns.
 */
package com.garletia.weave.reader.csv.parser

import java.util

import com.garletia.weave.model.capabilities.LocationCapable
import com.garletia.weave.parser.ast.capabilities.location.Location
import com.garletia.weave.reader.SourceReader
import com.garletia.weave.reader.csv.CSVLocation
import com.garletia.weave.reader.xml.{TokenArray, XmlTokenHelper}

class CSVRecord(val entries : Seq[_ <: CSVEntry], headers : Seq[String], headerIndex : Map[String,Seq[(String,Int)]], val location : Location) extends LocationCapable {

  /**
   * Counts match, so headers are used as is; otherwise there is one label per entry, taken from
   * headers by position or made from label_prefix plus the index. With headers a, b and three
   * entries this gives a, b and label_prefix followed by 2; with fewer entries than headers, the
   * headers are cut short.
   */
  lazy val labels: Seq[String] = {
    if(entries.length == headers.length) {
      headers
    } else {
      entries.zipWithIndex.map(entryWithIndex => {
        if (headers.length > entryWithIndex._2) {
          headers(entryWithIndex._2)
        } else {
          s"${CSVParser.label_prefix}${entryWithIndex._2}"
        }
      })
    }
  }

  /**
   * Extra columns beyond the headers get self-indexed entries; for example, two headers and four
   * entries add label_prefix2 and label_prefix3 at indexes 2 and 3. When there are fewer entries
   * than headers, diff is negative, the range is empty and headerIndex is returned unchanged.
   */
  lazy val headersWithIndex: Map[String, Seq[(String, Int)]] = {
    if(entries.length == headers.length) {
      headerIndex
    } else {
      val diff: Int = entries.length - headers.length
      headerIndex ++ (0 until diff).map(index => {
        val entryIndex: Int  = headers.length + index
        val label = s"${CSVParser.label_prefix}${entryIndex}"
        label -> Seq((label, entryIndex))
      }).toMap
    }
  }
}

class IndexedCSVEntry(val token: Array[Long], contentReader: SourceReader, csvEscape: CSVValueEscape) extends CSVEntry {

  /**
   * A zero-length entry returns the empty string without touching the reader.
   */
  override def value: String = {
    if(length == 0) {
      ""
    } else {
      csvEscape.unescape(contentReader.readEncodedString(position, length))
    }
  }

  def position: Long = CsvEntryToken.offset(token)
  def length: Long = CsvEntryToken.length(token)

  override def location(): Location = new CSVLocation(this)
}

class IndexedCSVRecordLocation(val entries: Seq[_ <: CSVEntry], contentReader: SourceReader) extends Location {
  /**
   * Reads the raw span from the start of the first entry to the end of the last, separators
   * included. For example, a first entry at 10 and a last entry at 20 with length 5 reads 15
   * characters from 10. Every entry must be an IndexedCSVEntry or the cast throws.
   */
  override def locationString: String = {
    if(entries.nonEmpty) {
      val first = entries(0).asInstanceOf[IndexedCSVEntry]
      val last = entries(entries.length - 1).asInstanceOf[IndexedCSVEntry]
      contentReader.readEncodedString(first.position, (last.position - first.position) + last.length)
    } else {
      ""
    }
  }
}

trait CSVEntry extends LocationCapable {
  def value: String
}

/**
  * An Entry Token is an array of two Longs: the first one stores the offset position and the second one stores
  * the length of the string.
  */
object CsvEntryToken {
  def offset(token: Array[Long]): Long = token(0)
  def length(token: Array[Long]): Long = token(1)

  def apply(valueIndex: Long, size: Long): Array[Long] = {
    Array(valueIndex, size)
  }
}

object CsvTokenHelper {

  final implicit class CsvRecordTokenWrapper(val token: CsvRecordToken) extends AnyVal {
    /**
     * Masks the column-count field and shifts it down by RECORD_OFFSET_LEN to give the count as an
     * Int.
     */
    def getCsvRecordLength = ((token & CsvTokenHelper.MASK_RECORD_LEN) >>> CsvTokenHelper.RECORD_OFFSET_LEN).asInstanceOf[Int]
    def getCsvRecordOffset = token & CsvTokenHelper.MASK_ENTRY_OFFSET
  }
  /**
    * An CsvRecord Token is a type alias of Long (a 64 bit integer) that it's used
    * to index the list of csv entry.
    *
    * | <-------------- 64 bits ---------------> |
    * +---------------------+---------------------+--------------+
    * | 0000 ... 0000 0000  | 0000 ... 0000 0000  |             |
    * +---------------------+---------------------+-------------+
    *  <-- column length --> <---- offset (bits) ----------------->
    *
    */
  type CsvRecordToken = Long

  val ENTRY_OFFSET_LEN  = 64
  val ENTRY_LENGTH_LEN  = 64
  val RECORD_LENGTH_LEN = 20
  val RECORD_OFFSET_LEN = 44

  val MAX_ENTRY_OFFSET  = XmlTokenHelper.lengthToMask(ENTRY_OFFSET_LEN)
  val MAX_ENTRY_LEN     = XmlTokenHelper.lengthToMask(ENTRY_LENGTH_LEN)
  val MAX_RECORD_LEN    = XmlTokenHelper.lengthToMask(RECORD_LENGTH_LEN)
  val MAX_RECORD_OFFSET = XmlTokenHelper.lengthToMask(RECORD_OFFSET_LEN)

  val MASK_ENTRY_OFFSET = MAX_ENTRY_OFFSET
  val MASK_RECORD_LEN   = MAX_RECORD_LEN << RECORD_OFFSET_LEN

  def createRecordToken(offset: Long, numOfColumns: Int): CsvRecordToken = {
    // The column count is masked to RECORD_LENGTH_LEN bits and shifted above the RECORD_OFFSET_LEN
    // offset bits, so the two fields sit in separate parts of the Long.
    val lengthLong = (numOfColumns & MAX_RECORD_LEN) << RECORD_OFFSET_LEN
    val offsetLong = offset & MASK_ENTRY_OFFSET
    lengthLong | offsetLong
  }

  /**
   * Entry tokens for one record are stored next to each other, starting at the record offset, one
   * per column.
   */
  def getRecord(recordToken: CsvRecordToken, csvEntries: TokenArray, contentReader: SourceReader, escape: CSVValueEscape): Array[IndexedCSVEntry] = {
    val recordOffset = recordToken.getCsvRecordOffset
    val numOfColumns = recordToken.getCsvRecordLength
    val entries = new util.ArrayList[IndexedCSVEntry]()
    var i: Long = 0
    while(i < numOfColumns) {
      entries.add(new IndexedCSVEntry(csvEntries((recordOffset + i).toInt), contentReader, escape))
      i+=1
    }
    entries.toArray(new Array[IndexedCSVEntry](entries.size()))
  }
}
