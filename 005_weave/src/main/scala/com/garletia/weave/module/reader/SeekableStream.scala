/*
 * Defines input streams that report and change their read position, backed by a byte array, a
 * ByteBuffer, or a random-access file read through a direct buffer. The companion picks a backing
 * for a file, a byte array or a stream. For an arbitrary stream, DefaultSeekableStream reads up to
 * bufferSize bytes on first use. It keeps them in memory if the input ended there; otherwise it
 * spools them to a temporary file and extends that file from the remaining input as reading passes
 * its end.
 */
package com.garletia.weave.module.reader

import java.io.{File, InputStream, RandomAccessFile}
import java.nio.ByteBuffer
import java.nio.channels.Channels

trait SeekableStream extends InputStream {

  def position(): Long

  def seek(position: Long): Unit

  def resetStream(): Unit = seek(0)

}

object SeekableStream {

  /**
   * Size in bytes of each in-memory window, settable through the com.garletia.dw.buffersize system
   * property; the default is 1572864.
   */
  val bufferSize: Int = Integer.getInteger("com.garletia.dw.buffersize", 1024 * 1024 * 3 / 2)

  def apply(file : File) : SeekableStream = new RandomAccessFileSeekableStream(new RandomAccessFile(file, "r"))

  def apply(inputStream : InputStream) : SeekableStream = {
    inputStream match {
      // Streams that can already seek are returned unwrapped.
      case seekable : SeekableStream => seekable
      case in => new DefaultSeekableStream(in)
    }
  }

  def apply(input: Array[Byte]) : SeekableStream = {
    new ByteBufferSeekableStream(ByteBuffer.wrap(input))
  }
}

class RandomAccessFileSeekableStream(randomAccessFile: RandomAccessFile, val initialBuffer : Option[ByteBuffer] = None, val delegateStream : Option[InputStream] = None, tmpFile : Option[File] = None)
  extends InputStream with SeekableStream {

  /**
   * bufferOffset is the file position of the buffer's first byte and bufferLimit the count of
   * valid bytes in it; position() and seek() depend on both.
   */
  var bufferOffset: Long = 0
  var bufferLimit: Int = SeekableStream.bufferSize
  var closed: Boolean = false

  val buffer: ByteBuffer = {
    val byteBuffer: ByteBuffer = ByteBuffer.allocateDirect(SeekableStream.bufferSize)
    if (initialBuffer.isDefined) {
      byteBuffer.put(initialBuffer.get)
    }
    // Flipping makes any initial bytes readable from index 0, or leaves an empty buffer so that
    // the first read triggers a reload.
    byteBuffer.flip()
    bufferLimit = byteBuffer.limit()
    byteBuffer
  }

  val delegateChanel = delegateStream.map(Channels.newChannel(_))

  // Reads the next chunk from the file; once the file is exhausted, pulls it from the delegate stream and appends it to the file
  def reloadBuffer(): Int = {
    buffer.clear()
    var result = randomAccessFile.getChannel.read(buffer)
    // Example: once the 1572864 spooled bytes are consumed, the file read returns -1. The next
    // chunk then comes from the delegate, is written at the file's end, and is flipped again below
    // so it can be read.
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

  @Override
  override def read(b: Array[Byte], off: Int, len: Int): Int = {
    super.read(b, off, len)
  }

  override def read(): Int = {
    if (closed) return -1
    if (buffer.hasRemaining) {
      return buffer.get & 0xff
    }
    bufferOffset = position
    val amount: Int = reloadBuffer
    if (amount < 0) {
      bufferLimit = 0
      return -1
    }
    bufferLimit = amount
    buffer.get & 0xff
  }

  def position(): Long = {
    bufferOffset + buffer.position()
  }

  def seek(position: Long) {
    // Example: with bufferOffset 0 and bufferLimit 1000, seek(500) only moves inside the buffer,
    // while seek(5000) repositions the file and loads a new window from there.
    if (position >= bufferOffset && position <= bufferOffset + bufferLimit) {
      val bufferPosition: Long = position - bufferOffset
      buffer.position(bufferPosition.asInstanceOf[Int])
    }
    else {
      randomAccessFile.seek(position)
      bufferOffset = position
      bufferLimit = reloadBuffer
    }
  }

  override def close(): Unit = {
    // After closing, read() returns -1, and a temporary backing file is removed without waiting.
    closed = true
    if (delegateStream.isDefined) {
      delegateStream.get.close()
    }
    randomAccessFile.close()
    buffer.clear()
    bufferLimit = 0
    if(tmpFile.isDefined){
      FileHelper.deleteAsync(tmpFile.get)
    }
  }
}

class ByteBufferSeekableStream(allocate: ByteBuffer) extends InputStream with SeekableStream {
  override def position(): Long = {
    allocate.position()
  }

  override def seek(position: Long) {
    allocate.position(position.asInstanceOf[Int])
  }

  override def read(): Int = {
    if (allocate.remaining() == 0) {
      -1
    } else {
      allocate.get() & 0xff
    }
  }
}

class ByteArraySeekableStream(allocate: Array[Byte]) extends InputStream with SeekableStream {

  private var pos = 0

  override def position(): Long = {
    pos
  }

  override def seek(newPosition: Long) {
    pos = newPosition.asInstanceOf[Int]
  }

  override def read(): Int = {
    if(pos >= allocate.length){
      return -1
    } else {
      val ret: Int = allocate.apply(pos) & 0xff
      pos = pos +1
      ret
    }
  }

  override def toString(): String = new String(allocate)
}

class DefaultSeekableStream(inputStream: InputStream) extends InputStream with SeekableStream {

  /**
   * Keeps reading into an array of max bytes until the input ends or the array is full, where a
   * zero-length read returns 0, then returns only the filled part.
   */
  def readUntil(max: Int): Array[Byte] = {
    var arrayPos = 0
    val array = new Array[Byte](max)
    inputStream.available()
    var readCount = inputStream.read(array, arrayPos, array.length - arrayPos)
    arrayPos += math.max(readCount, 0)
    readCount = inputStream.read(array, arrayPos, array.length - arrayPos)
    while (readCount > 0) {
      arrayPos += readCount
      readCount = inputStream.read(array, arrayPos, array.length - arrayPos)
    }
    array.slice(0, arrayPos)
  }

  /**
   * The delegate is built on the first read, position, seek or close call, which is when the input
   * is consumed.
   */
  lazy val tempFile = FileHelper.createBufferFile("input")
  // Small content stays in memory; larger content is backed by a temporary file filled on demand
  lazy val delegate: SeekableStream = {
    val array = readUntil(SeekableStream.bufferSize)
    // A short result means the input ended within one buffer, so it is held in memory and the
    // source is closed. A full result may have more to come, so the file-backed stream keeps the
    // source to pull from.
    if (array.length < SeekableStream.bufferSize) {
      try {
        new ByteArraySeekableStream(array)
      } finally {
        inputStream.close()
      }
    } else {
      val randomAccessFile = new RandomAccessFile(tempFile, "rw")
      randomAccessFile.write(array)
      new RandomAccessFileSeekableStream(randomAccessFile, Some(ByteBuffer.wrap(array)), Some(inputStream), tmpFile = Some(tempFile))
    }
  }

  override def read(): Int = delegate.read()

  override def read(b: Array[Byte], off: Int, len: Int): Int = delegate.read(b, off, len)

  override def read(b: Array[Byte]): Int = delegate.read(b)

  def position(): Long = delegate.position()

  def seek(position: Long): Unit = delegate.seek(position)

  override def close(): Unit = delegate.close()

}
