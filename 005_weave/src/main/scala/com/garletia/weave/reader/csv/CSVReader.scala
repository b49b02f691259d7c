/*
 * Builds the root value for CSV input by choosing among three parser strategies. The root method
 * checks the streaming setting first. Otherwise it asks the source reader whether the content is
 * held in memory: in-memory content gets a streaming parser, and anything else gets an indexed
 * parser. Each parser is registered as closeable with this reader before it is wrapped in its
 * records value.
 */
package com.garletia.weave.reader.csv

import java.io.{File, InputStream}
import java.nio.charset.Charset

import com.garletia.weave.model.values.Value
import com.garletia.weave.reader.csv.parser.{CSVSettings, IndexedCSVParser, StreamingCSVParser, StreamingSourceReader}
import com.garletia.weave.reader.{Reader, SourceProvider, SourceReader}

object CSVReader {
  def apply(sourceProvider: SourceProvider) = new CSVReader(sourceProvider)
  def apply(inputStream: InputStream, encoding : String) : CSVReader = {
    new CSVReader(SourceProvider(inputStream, Charset.forName(encoding)))
  }
  /**
   * The encoding defaults to UTF-8, and Charset.forName throws for an unknown or illegal charset
   * name.
   */
  def apply(file: File, encoding : String = "UTF-8") = {
    new CSVReader(SourceProvider(file, Charset.forName(encoding)))
  }
}

class CSVReader(contentReader: SourceProvider) extends Reader {
  /**
    * CSV Settings to parser properly the document
    */
  val settings = new CSVSettings()

  /**
    * Creates the root value.
    *
    * @see com.garletia.weave.model.values.Value
    * @return A WeaveValue with the Root value
    */
  override def root(name: String): Value[_] = {
    if (settings.streaming) {
      val reader = StreamingSourceReader(contentReader.asInputStream, contentReader.charset)
      // Registering the parser ties its lifetime to this reader, so the parser is closed along
      // with it.
      val parser = registerCloseable(new StreamingCSVParser(reader, settings))
      new StreamingCSVRecordsValue(parser)
    } else {
      createCSVRootValue(contentReader)
    }
  }

  def createCSVRootValue(contentReader: SourceProvider): Value[_] = {
    val sourceReader = SourceReader(contentReader)
    if (sourceReader.inMemoryReader) {
      val parser = registerCloseable(new StreamingCSVParser(sourceReader, settings))
      new CSVRecordsValue(parser)
    } else {
      val parser = registerCloseable(new IndexedCSVParser(sourceReader, settings))
      new IndexedCSVRecordsValue(parser)
    }
  }

}
