/*
 * Chooses between the indexed and streaming XML readers and forwards root and close to the chosen
 * one. The source is wrapped in a SeekableStream, and the reader is built lazily on first use. The
 * indexed reader is used only when three conditions hold: the stream is a random-access file
 * stream, settings.indexedReader is on, and the charset is one of three byte-locatable names.
 */
package com.garletia.weave.module.xml.reader

import java.io.{File, InputStream}
import java.nio.charset.Charset

import com.garletia.weave.model.values.Value
import com.garletia.weave.module.reader.{DefaultSeekableStream, RandomAccessFileSeekableStream, Reader, SeekableStream, SourceProvider}

class XmlDelegatingReader(val sourceProvider: SourceProvider) extends Reader {

  override val settings = new XmlReaderSettings()

  private val seekableStream = SeekableStream(sourceProvider.asInputStream)

  /**
   * A DefaultSeekableStream is replaced by its delegate, so createReader's type check tests that
   * inner stream.
   */
  lazy val reader: Reader = seekableStream match {
    case default: DefaultSeekableStream => createReader(default.delegate)
    case _ => createReader(seekableStream)
  }

  def createReader(seekableStream: SeekableStream): Reader = {
    val charset = sourceProvider.charset
    val newSourceProvider = SourceProvider(seekableStream.asInstanceOf[InputStream], charset)
    if (seekableStream.isInstanceOf[RandomAccessFileSeekableStream]&& settings.indexedReader && supportsByteLocationParser(charset)) {
      new XmlIndexedReader(newSourceProvider, settings)
    } else {
      new XmlReader(newSourceProvider, settings)
    }
  }

  /**
   * Matching ignores case, so "utf-8" passes while UTF-16 does not.
   */
  def supportsByteLocationParser(charset: Charset):Boolean = {
    charset.name().equalsIgnoreCase("UTF-8") || charset.name().equalsIgnoreCase("ISO-8859-1") || charset.name().equalsIgnoreCase("US-ASCII")
  }

  override def root(name: String): Value[_] = reader.root(name)

  /**
   * Accessing the lazy reader here creates it if it was never used. The wrapped stream is closed
   * after the inner reader.
   */
  override def close(): Unit = {
    reader.close()
    seekableStream.asInstanceOf[InputStream].close()
  }
}

object XmlDelegatingReader {
  /**
   * Files default to UTF-8.
   */
  def apply(file: File, encoding: String = "UTF-8") = new XmlDelegatingReader(SourceProvider(file, Charset.forName(encoding)))
  def apply(inputStream: InputStream, encoding: String) = new XmlDelegatingReader(SourceProvider(inputStream, Charset.forName(encoding)))
  def apply(content: String) = new XmlDelegatingReader(SourceProvider(content))
  def apply(sourceProvider: SourceProvider) = new XmlDelegatingReader(sourceProvider)
}
