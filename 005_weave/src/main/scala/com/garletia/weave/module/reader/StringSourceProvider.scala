/*
 * Wraps a string whose charset is fixed at UTF-8. asInputStream encodes the whole string with that
 * charset into a fresh byte stream on each call.
 */
package com.garletia.weave.module.reader

import java.io.{ByteArrayInputStream, InputStream}
import java.nio.charset.Charset

class StringSourceProvider(str: String) extends SourceProvider{
  override def asInputStream: InputStream = new ByteArrayInputStream(str.getBytes(charset))

  override def charset: Charset = Charset.forName("UTF-8")

  override def underling: String = str
}
