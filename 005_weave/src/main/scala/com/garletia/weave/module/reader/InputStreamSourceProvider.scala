/*
 * Wraps a stream from the caller. asInputStream returns that same object every time, so repeated
 * calls share one read position.
 */
package com.garletia.weave.module.reader

import java.io.InputStream
import java.nio.charset.Charset

class InputStreamSourceProvider(is: InputStream, override val charset: Charset) extends SourceProvider{
  override def asInputStream: InputStream = is

  override def underling: InputStream = is
}
