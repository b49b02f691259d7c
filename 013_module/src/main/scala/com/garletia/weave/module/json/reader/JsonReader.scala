/*
 * Wraps a SourceReader as a Reader that tokenizes its JSON on the first root request and keeps the
 * resulting root value. The companion builds readers from a file, a stream, a source provider or a
 * string.
 */
package com.garletia.weave.module.json.reader

import java.io.{Closeable, File, InputStream}
import java.nio.charset.Charset

import com.garletia.weave.model.values.Value
import com.garletia.weave.module.NoConfigurationReaderWriter
import com.garletia.weave.module.reader.{Reader, SourceProvider, SourceReader}
import com.garletia.weave.module.xml.reader.{LocationCaches, TokenArray}

import scala.collection.mutable

class JsonReader(val input: SourceReader) extends Reader with NoConfigurationReaderWriter {

  var rootValue: Value[_] = null
  val resourcesToClose: mutable.Queue[Closeable] = new mutable.Queue[Closeable]()

  override def root(name: String): Value[_] = {
    // Tokenizing happens only once; later calls return the cached root even when they pass a
    // different name.
    if(rootValue == null) {
      val (tokens, locationCaches) : (TokenArray[IndexedJsonReaderToken], LocationCaches)= new JsonTokenizer(name, input).tokens
      // The token array and location caches are queued so that close can release them along with
      // the input.
      resourcesToClose += tokens
      resourcesToClose += locationCaches
      rootValue = JsonRootValue(tokens, locationCaches, input, name)
    }
    rootValue
  }

  override def close(): Unit = {
    input.close()
    resourcesToClose.foreach(_.close())
  }
}

object JsonReader {

  /**
   * The encoding defaults to UTF-8 and is resolved by Charset.forName, which throws on unknown
   * charset names.
   */
  def apply(file : File, encoding : String = "UTF-8") : JsonReader = {
    new JsonReader(SourceReader(SourceProvider(file, Charset.forName(encoding))))
  }

  def apply(inputStream : InputStream, encoding : String): JsonReader = {
    new JsonReader(SourceReader(SourceProvider(inputStream, Charset.forName(encoding))))
  }

  def apply(sourceProvider : SourceProvider) : JsonReader = {
    new JsonReader(SourceReader(sourceProvider))
  }

  def apply(content : String) : JsonReader = {
    new JsonReader(SourceReader(SourceProvider(content)))
  }
}
