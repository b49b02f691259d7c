/*
 * Keeps written bytes in memory up to SeekableStream.bufferSize. When a write would exceed that
 * limit, it copies the buffer and the new bytes into a temporary file stream and installs that
 * stream as the owning stream's delegate. Reading back before that point yields a byte-array
 * seekable stream over a copy of the buffer.
 */
package com.garletia.weave.reader

import java.io.File

class ByteArrayAutoPersistedOutputStream(os: DefaultAutoPersistedOutputStream) extends AutoPersistedOutputStream {

  val delegate = new java.io.ByteArrayOutputStream(SeekableStream.bufferSize)

  override def write(b: Array[Byte], off: Int, len: Int): Unit = {
    if (b == null) {
      throw new NullPointerException()
    } else if ((off < 0) || (off > b.length) || (len < 0) ||
      ((off + len) > b.length) || ((off + len) < 0)) {
      throw new IndexOutOfBoundsException()
    } else if (len > 0) {
      // A write that exactly fills the buffer stays in memory; one byte more triggers the move to
      // a file.
      if (delegate.size() + len <= SeekableStream.bufferSize) {
        delegate.write(b, off, len)
      } else {
        val tempFile: File = FileHelper.createBufferFile("output")
        val fileOS: FileAutoPersistedOutputStream = new FileAutoPersistedOutputStream(tempFile)
        delegate.writeTo(fileOS)
        fileOS.write(b, off, len)
        os.delegate = fileOS
      }
    }
  }

  override def close(): Unit = {
    delegate.close()
  }

  override def flush(): Unit = {
    delegate.flush()
  }

  override def write(b: Int): Unit = {
    if (delegate.size() < SeekableStream.bufferSize) {
      delegate.write(b)
    } else {
      val tempFile: File = FileHelper.createBufferFile("output")
      val fileOS: FileAutoPersistedOutputStream = new FileAutoPersistedOutputStream(tempFile)
      delegate.writeTo(fileOS)
      fileOS.write(b)
      os.delegate = fileOS
    }
  }

  override def getInputStream: ByteArraySeekableStream = new ByteArraySeekableStream(delegate.toByteArray())

  override def toString(): String = delegate.toString

}
