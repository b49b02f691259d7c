// A plain stand-in for the ESB host's repeatable streams, not the real thing: only the members the
// expression language (012) calls. The host hands these in as typed values.
package org.mule.runtime.api.streaming

import java.io.InputStream

abstract class CursorStream extends InputStream {
  def getPosition(): Long

  def seek(position: Long): Unit
}

trait CursorStreamProvider {
  def openCursor(): CursorStream
}
