/*
 * Carries an arbitrary object, reachable only through underling. Asking it for a stream or a
 * charset throws a RuntimeException.
 */
package com.garletia.weave.module.reader

import java.io.InputStream
import java.nio.charset.Charset

class JavaObjectSourceProvider(anyRef: AnyRef) extends SourceProvider{
  override def asInputStream: InputStream = throw new RuntimeException("Java Object Source does not support Input Stream")

  override def underling: AnyRef = anyRef

  override def charset: Charset = throw new RuntimeException("Java Object Source does not support CharSet")
}
