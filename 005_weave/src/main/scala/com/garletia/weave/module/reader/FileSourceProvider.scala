/*
 * Supplies a file together with its charset. Each asInputStream call opens a new FileInputStream,
 * which the caller then owns.
 */
package com.garletia.weave.module.reader

import java.io.{File, FileInputStream, InputStream}
import java.nio.charset.Charset

class FileSourceProvider(is: File, override val charset: Charset) extends SourceProvider{
  override def asInputStream: InputStream = new FileInputStream(is)

  override def underling: File = is
}
