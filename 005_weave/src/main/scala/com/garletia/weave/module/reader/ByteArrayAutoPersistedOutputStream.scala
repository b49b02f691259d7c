/*
 * Collects output in memory up to SeekableStream.bufferSize bytes. When a write would go past
 * that, it copies what it holds into a new temporary-file stream and writes the pending bytes
 * there. It then makes the owning DefaultAutoPersistedOutputStream delegate to that file stream
 * from then on. Reading back returns an in-memory seekable copy.
 */
package com.garletia.weave.module.reader

import java.io.{ByteArrayOutputStream, File}

class ByteArrayAutoPersistedOutputStream(os : DefaultAutoPersistedOutputStream) extends AutoPersistedOutputStream {

  val delegate = new ByteArrayOutputStream(SeekableStream.bufferSize)

  override def write(b: Array[Byte], off: Int, len: Int): Unit = {
    if (b == null) {
      throw new NullPointerException
    } else if ((off < 0) || (off > b.length) || (len < 0) ||
      ((off + len) > b.length) || ((off + len) < 0)) {
      throw new IndexOutOfBoundsException
    } else if (len > 0) {
      // Example with the default size of 1572864: holding 1572000 bytes, a 1000-byte write makes
      // 1573000 and spills to a file, while an 864-byte write still fits.
      if (delegate.size() + len <= SeekableStream.bufferSize) {
        delegate.write(b, off, len)
      } else {
        // Memory buffer is full: move the content to a temporary file and let the owner write there from now on
        val tempFile: File = FileHelper.createBufferFile(s"output")
        val fileOS = new FileAutoPersistedOutputStream(tempFile)
        delegate.writeTo(fileOS)
        fileOS.write(b, off, len)
        os.delegate = fileOS
      }
    }
  }

  override def close(): Unit = delegate.close()

  override def flush(): Unit = delegate.flush()

  override def write(b: Int): Unit = {
    // Single bytes spill only once the buffer already holds exactly bufferSize bytes, which
    // matches the limit of the array check.
    if (delegate.size() < SeekableStream.bufferSize) {
      delegate.write(b)
    } else {
      val tempFile: File = FileHelper.createBufferFile(s"output")
      val fileOS = new FileAutoPersistedOutputStream(tempFile)
      delegate.writeTo(fileOS)
      fileOS.write(b)
      os.delegate = fileOS
    }
  }

  override def getInputStream : ByteArraySeekableStream = {
    new ByteArraySeekableStream(delegate.toByteArray)
  }

  override def toString(): String = delegate.toString

}
