/*
 * Builds the provider that matches a source's runtime type. The trait declares the common view of
 * a source: an input stream, the wrapped object and its charset.
 */
package com.garletia.weave.module.reader

import java.io.{File, InputStream}
import java.nio.charset.Charset

object SourceProvider {

  def apply(file: File, charset : Charset): FileSourceProvider = {
    new FileSourceProvider(file, charset)
  }

  def apply(str: String): StringSourceProvider = {
    new StringSourceProvider(str)
  }

  def apply(is: InputStream, charset : Charset): InputStreamSourceProvider = {
    new InputStreamSourceProvider(is, charset)
  }

  /**
   * The given charset is ignored for a String, because StringSourceProvider always reports UTF-8.
   * Anything that is not a String, InputStream or File falls through to JavaObjectSourceProvider.
   */
  def apply(source: Any, charset : Charset): SourceProvider = {
    source match {
      case str : String => new StringSourceProvider(str)
      case is : InputStream => new InputStreamSourceProvider(is, charset)
      case file : File => new FileSourceProvider(file, charset)
      case _ => new JavaObjectSourceProvider(source.asInstanceOf[AnyRef])
    }
  }

  /**
   * Uses the same dispatch as above, with UTF-8 as the charset for streams and files.
   */
  def apply(source: Any): SourceProvider = {
    source match {
      case str : String => new StringSourceProvider(str)
      case is : InputStream => new InputStreamSourceProvider(is, Charset.forName("UTF-8"))
      case file : File => new FileSourceProvider(file, Charset.forName("UTF-8"))
      case _ => new JavaObjectSourceProvider(source.asInstanceOf[AnyRef])
    }
  }
}

trait SourceProvider {
  def asInputStream : InputStream
  def underling : AnyRef
  def charset : Charset
}
