/*
 * Wraps a stream, file, string or arbitrary object behind one interface that gives an InputStream,
 * the underlying object and a charset. The companion's AnyRef apply picks the wrapper by runtime
 * type and defaults to UTF-8.
 */
package com.garletia.weave.reader

import java.io._
import java.nio.charset.Charset

trait SourceProvider {

  def asInputStream: InputStream

  def underling: AnyRef

  def charset: Charset

}

class InputStreamSourceProvider(is: InputStream, override val charset: Charset) extends SourceProvider {

  /**
   * Returns the same stream on each call, so whatever one caller reads is gone for the next.
   */
  override def asInputStream: InputStream = is

  override def underling: InputStream = is
}

class FileSourceProvider(is: File, override val charset: Charset) extends SourceProvider {

  /**
   * Opens a fresh stream on each call, and the caller must close it.
   */
  override def asInputStream: InputStream = new FileInputStream(is)

  override def underling: File = is
}

class StringSourceProvider(str: String) extends SourceProvider {
  override def asInputStream: InputStream = new ByteArrayInputStream(str.getBytes(charset))

  override def charset: Charset = Charset.forName("UTF-8")

  override def underling: String = str
}

class JavaObjectSourceProvider(anyRef: AnyRef) extends SourceProvider {
  /**
   * Object sources hold no bytes, so both the stream and the charset throw.
   */
  override def asInputStream: InputStream = throw new RuntimeException("Java Object Source does not support Input Stream")

  override def underling: AnyRef = anyRef

  override def charset: Charset = throw new RuntimeException("Java Object Source does not support CharSet")
}

object SourceProvider {

  def apply(file: File, charset: Charset): FileSourceProvider = new FileSourceProvider(file, charset)

  def apply(str: String): StringSourceProvider = new StringSourceProvider(str)

  def apply(is: InputStream, charset: Charset): InputStreamSourceProvider = new InputStreamSourceProvider(is, charset)

  def apply(source : AnyRef) : SourceProvider = {
    source match {
      case s : String => new StringSourceProvider(s)
      case is : InputStream => new InputStreamSourceProvider(is, Charset.forName("UTF-8"))
      case file : File => new FileSourceProvider(file, Charset.forName("UTF-8"))
      // Null matches no typed case, so it lands here too.
      case _ => new JavaObjectSourceProvider(source)
    }
  }
}
