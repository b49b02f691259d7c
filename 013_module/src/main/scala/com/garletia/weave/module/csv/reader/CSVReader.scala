/*
 * Builds the root value for CSV input, over either a streaming parser fed by the source's input
 * stream or an indexed parser over a source reader. The settings.streaming flag picks the path:
 * root wraps that parser in a records value and caches it, and close shuts the same parser. The
 * companion object wraps text, streams and files in a source provider.
 */
package com.garletia.weave.module.csv.reader

import java.io.{File, InputStream}
import java.nio.charset.Charset

import com.garletia.weave.model.values.Value
import com.garletia.weave.module.csv.reader.parser.{CSVSettings, IndexedCSVParser, StreamingCSVParser, StreamingSourceReader}
import com.garletia.weave.module.reader.{Reader, SourceProvider, SourceReader}

class CSVReader(contentReader : SourceProvider) extends Reader {

  val settings: CSVSettings = new CSVSettings()

  /**
   * Null until the first root call; after that, every call returns it, whatever name is passed.
   */
  var rootValue: Value[_] = null

  lazy val indexedCSVParser = new IndexedCSVParser(SourceReader(contentReader), settings)
  lazy val streamingCSVParser = new StreamingCSVParser(StreamingSourceReader(contentReader.asInputStream, contentReader.charset), settings)

  override def root(name : String): Value[_] = {
    if(rootValue == null) {
      settings.streaming match {
        case true =>
          rootValue = new StreamingCSVRecordsValue(streamingCSVParser)
        case false =>
          rootValue = new IndexedCSVRecordsValue(indexedCSVParser)
      }
    }
    rootValue
  }

  override def close(): Unit = {
    // Uses the same flag as root, so switching the flag between root and close would close the
    // other parser.
    settings.streaming match {
      case true =>
        streamingCSVParser.close()
      case false =>
        indexedCSVParser.close()
    }
  }
}

/**
  * CSV Reader factory methods
  */
object CSVReader {

  /**
    * Creates a reader for the contents
    * @param text THe contents to read as CSV
    * @return a CSV reader
    */
  def apply(text : String) : CSVReader = {
    new CSVReader(SourceProvider(text))
  }

  def apply(sourceProvider: SourceProvider): CSVReader = new CSVReader(sourceProvider)
  def apply(inputStream: InputStream, encoding: String) : CSVReader = new CSVReader(SourceProvider(inputStream, Charset.forName(encoding)))
  def apply(file: File, encoding: String) : CSVReader = new CSVReader(SourceProvider(file, Charset.forName(encoding)))
  /**
   * Without an encoding the file is read as UTF-8.
   */
  def apply(file: File) : CSVReader = new CSVReader(SourceProvider(file, Charset.forName("UTF-8")))

}
