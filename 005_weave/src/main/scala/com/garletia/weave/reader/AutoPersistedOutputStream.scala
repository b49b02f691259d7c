/*
 * Output stream base whose written bytes can be reread through a SeekableStream.
 */
package com.garletia.weave.reader

import java.io.OutputStream

abstract class AutoPersistedOutputStream extends OutputStream {
  def getInputStream: SeekableStream

}
