/*
 * Defines byte streams that can report and move their read position, and builds them from a file,
 * any InputStream or a byte array. File-backed streams read through one direct buffer that acts as
 * a window over the file. A plain InputStream is probed up to the buffer size: if it ends sooner
 * it stays in memory, otherwise it is spilled to a temporary file that grows from the original
 * stream as reading passes the cached end.
 */
package com.garletia.weave.reader

import java.io._
import java.nio.ByteBuffer
import java.nio.channels.Channels

trait SeekableStream extends InputStream {

  def position(): Long

  def seek(position: Long): Unit

  def resetStream(): Unit = seek(0)

  def inMemoryStream(): Boolean
}

object SeekableStream {
  /**
   * Defaults to 1572864 bytes (1.5 MiB) unless the com.garletia.dw.buffersize system property sets
   * another integer; it sizes the direct buffer and the in-memory threshold.
   */
  val bufferSize: Int = Integer.getInteger("com.garletia.dw.buffersize", 1572864)

  def apply(file: File): SeekableStream = {
    new RandomAccessFileSeekableStream(new RandomAccessFile(file, "r"))
  }

  def apply(inputStream: InputStream): SeekableStream = {
    inputStream match {
      case seekable: SeekableStream => seekable
      case _                        => new DefaultSeekableStream(inputStream)
    }
  }

  def apply(input: Array[Byte]): SeekableStream = {
    new ByteBufferSeekableStream(ByteBuffer.wrap(input))
  }

}

class RandomAccessFileSeekableStream(randomAccessFile: RandomAccessFile, val initialBuffer: Option[ByteBuffer] = None, val delegateStream: Option[InputStream] = None, tmpFile: Option[File] = None) extends InputStream with SeekableStream {

  var bufferOffset: Long = 0
  // Number of bytes currently loaded in the buffer
  var bufferLimit: Int = initialBuffer.map(_.remaining()).getOrElse(0)
  var closed: Boolean = false

  /**
   * Declared after bufferLimit so remaining() is measured before put() drains initialBuffer;
   * flipping exposes the preloaded bytes for reading from offset 0.
   */
  val buffer: ByteBuffer = {
    val byteBuffer = ByteBuffer.allocateDirect(SeekableStream.bufferSize)
    if (initialBuffer.isDefined) {
      byteBuffer.put(initialBuffer.get)
    }
    byteBuffer.flip()
    byteBuffer
  }

  val delegateChanel = delegateStream.map(s => Channels.newChannel(s))

  // Refills the buffer from the file, falling back to the delegate stream and caching what it reads into the file
  def reloadBuffer(): Int = {
    buffer.clear()
    // Once the file is exhausted, bytes come from the delegate and are written at the file's end
    // as their cached copy; the second flip exposes them again for reading.
    var result = randomAccessFile.getChannel.read(buffer)
    if (result < 0 && delegateChanel.isDefined) {
      result = delegateChanel.get.read(buffer)
      if (result >= 0) {
        buffer.flip()
        randomAccessFile.getChannel.write(buffer)
      }
    }
    buffer.flip()
    result
  }

  override def read(b: Array[Byte], off: Int, len: Int): Int = super.read(b, off, len)

  override def read(): Int = {
    if (closed) {
      -1
    } else if (buffer.hasRemaining) {
      buffer.get() & 0xFF
    } else {
      // Reached only when the buffer is drained, so position() is the file offset just past the
      // old window, where the next chunk starts.
      bufferOffset = position()
      val amount = reloadBuffer()
      if (amount < 0) {
        bufferLimit = 0
        -1
      } else {
        bufferLimit = amount
        buffer.get() & 0xFF
      }
    }
  }

  override def position(): Long = bufferOffset + buffer.position()

  override def seek(position: Long): Unit = {
    // Targets inside [bufferOffset, bufferOffset + bufferLimit] only move the buffer cursor; e.g.
    // offset 100 with 50 bytes buffered accepts 100 to 150, while 151 repositions the file and
    // reloads.
    if (position < bufferOffset || position > bufferOffset + bufferLimit) {
      randomAccessFile.seek(position)
      bufferOffset = position
      bufferLimit = reloadBuffer()
    } else {
      val bufferPosition = position - bufferOffset
      buffer.position(bufferPosition.toInt)
    }
  }

  override def close(): Unit = {
    closed = true
    if (delegateStream.isDefined) {
      delegateStream.get.close()
    }
    randomAccessFile.close()
    buffer.clear()
    bufferLimit = 0
    // The temporary file created by DefaultSeekableStream is handed for deletion only here, after
    // its handle is closed.
    if (tmpFile.isDefined) {
      FileHelper.deleteAsync(tmpFile.get)
    }
  }

  override def inMemoryStream(): Boolean = false
}

class ByteBufferSeekableStream(allocate: ByteBuffer) extends InputStream with SeekableStream {
  override def position(): Long = allocate.position()

  override def seek(position: Long): Unit = allocate.position(position.toInt)

  override def read(): Int = {
    if (allocate.remaining() == 0) {
      -1
    } else {
      allocate.get() & 0xFF
    }
  }

  override def inMemoryStream(): Boolean = true
}

class ByteArraySeekableStream(allocate: Array[Byte]) extends InputStream with SeekableStream {

  private var pos = 0

  override def position(): Long = pos

  override def seek(newPosition: Long): Unit = pos = newPosition.toInt

  override def read(): Int = {
    if (pos >= allocate.length) {
      -1
    } else {
      val ret: Int = allocate(pos) & 0xff
      pos += 1
      ret
    }
  }

  override def toString(): String = new String(allocate)

  override def inMemoryStream(): Boolean = true
}

class DefaultSeekableStream(inputStream: InputStream) extends InputStream with SeekableStream {

  /**
   * Loops because one read may return fewer bytes than asked; it stops at end of stream or once
   * the array is full, since a zero-length read returns 0.
   */
  def readUntil(max: Int): Array[Byte] = {
    val array: Array[Byte] = new Array[Byte](max)
    var arrayPos = 0
    var readCount = inputStream.read(array, 0, array.length)
    while (readCount > 0) {
      arrayPos = arrayPos + readCount
      readCount = inputStream.read(array, arrayPos, array.length - arrayPos)
    }
    array.slice(0, arrayPos)
  }

  lazy val tempFile: File = FileHelper.createBufferFile("input")
  // Small inputs stay in memory; larger ones are buffered through a temporary file
  lazy val delegate: SeekableStream = {
    val array: Array[Byte] = readUntil(SeekableStream.bufferSize)
    // Only input shorter than bufferSize is known to have ended; exactly bufferSize bytes take the
    // file path even if the stream had nothing more.
    if (array.length < SeekableStream.bufferSize) {
      try {
        new ByteArraySeekableStream(array)
      } finally {
        inputStream.close()
      }
    } else {
      val randomAccessFile = new RandomAccessFile(tempFile, "rw")
      randomAccessFile.write(array)
      // The probed bytes are both written to the file and preloaded as the first buffer, leaving
      // the file pointer at their end so later reloads fall through to inputStream.
      val fileSeekableStream = new RandomAccessFileSeekableStream(randomAccessFile, Some(ByteBuffer.wrap(array)), Some(inputStream), Some(tempFile))
      fileSeekableStream
    }
  }

  override def read(): Int = {
    delegate.read()
  }

  override def read(b: Array[Byte], off: Int, len: Int): Int = {
    delegate.read(b, off, len)
  }

  override def read(b: Array[Byte]): Int = {
    delegate.read(b)
  }

  override def position(): Long = {
    delegate.position()
  }

  override def seek(position: Long): Unit = {
    delegate.seek(position)
  }

  override def close(): Unit = {
    delegate.close()
  }

  override def inMemoryStream(): Boolean = delegate.inMemoryStream()
}
