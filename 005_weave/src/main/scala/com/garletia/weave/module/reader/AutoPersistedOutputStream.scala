/*
 * Output stream whose written bytes can later be read back as a seekable stream.
 */
package com.garletia.weave.module.reader

import java.io.{OutputStream}

abstract class AutoPersistedOutputStream extends OutputStream {

  def getInputStream : SeekableStream

}
