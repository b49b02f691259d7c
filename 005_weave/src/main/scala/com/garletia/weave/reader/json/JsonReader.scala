/*
 * Entry point for reading JSON. The companion factories wrap a file, stream, provider or string in
 * a SourceReader. root tokenizes the whole input on its first call, registers the tokens and
 * location caches as closeables alongside the input, and caches the resulting root value for later
 * calls.
 */
package com.garletia.weave.reader.json

import java.io.{File, InputStream}
import java.nio.charset.Charset

import com.garletia.weave.engine.NoConfigurationReaderWriter
import com.garletia.weave.model.values.Value
import com.garletia.weave.reader.{Reader, SourceProvider, SourceReader}

object JsonReader {

  /**
   * The encoding defaults to UTF-8; Charset.forName throws if the name is unknown or unsupported.
   */
  def apply(file: File, encoding: String = "UTF-8"): JsonReader = {
    new JsonReader(SourceReader(SourceProvider(file, Charset.forName(encoding))))
  }

  def apply(inputStream: InputStream, encoding: String): JsonReader = {
    new JsonReader(SourceReader(SourceProvider(inputStream, Charset.forName(encoding))))
  }

  def apply(sourceProvider: SourceProvider): JsonReader = {
    new JsonReader(SourceReader(sourceProvider))
  }

  def apply(content: String): JsonReader = {
    new JsonReader(SourceReader(SourceProvider(content)))
  }
}

class JsonReader(val input: SourceReader) extends Reader with NoConfigurationReaderWriter {

  registerCloseable(input)

  var rootValue : Value[_] = null

  /**
   * The name is used only on the first call, for tokenizing and locations; later calls return the
   * cached value whatever name they pass.
   */
  override def root(name: String): Value[_] = {
    if (rootValue == null) {
      val (tokens, locationCaches) = new JsonTokenizer(name, input).tokens
      registerCloseable(tokens)
      registerCloseable(locationCaches)
      rootValue = JsonRootValue(tokens, locationCaches, input, name)
    }
    rootValue
  }
}
