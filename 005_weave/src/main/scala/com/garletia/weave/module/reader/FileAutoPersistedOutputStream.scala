/*
 * Writes output straight to a given file and reads it back through a random-access seekable stream
 * that deletes the file when that stream is closed.
 */
package com.garletia.weave.module.reader

import java.io.{File, FileOutputStream, RandomAccessFile}

class FileAutoPersistedOutputStream(file : File) extends AutoPersistedOutputStream {
  val delegate = new FileOutputStream(file)

  override def write(b: Array[Byte]): Unit = delegate.write(b)

  override def write(b: Array[Byte], off: Int, len: Int): Unit = delegate.write(b, off, len)

  override def write(b: Int): Unit = delegate.write(b)

  override def close(): Unit = delegate.close()

  override def flush(): Unit = delegate.flush()

  override def getInputStream : RandomAccessFileSeekableStream = {
    // Each call opens a new read-only handle on the same file.
    new RandomAccessFileSeekableStream(new RandomAccessFile(file, "r"), tmpFile = Some(file))
  }

  override def toString(): String = delegate.toString
}
