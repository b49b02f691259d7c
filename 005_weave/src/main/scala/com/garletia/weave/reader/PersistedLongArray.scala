/*
 * Stores longs as 8-byte big-endian values in a temporary file, which is created the first time it
 * is used. Appends collect in a direct write buffer, which is flushed to the end of the file when
 * the next append would overflow it. Reads go through a read buffer that holds the file's bytes
 * from some index onward and is reloaded when an index falls outside it. The last element is
 * cached in _last, so size - 1 is read without touching the file. close closes the file and
 * deletes it.
 */
package com.garletia.weave.reader

import java.io.{File, RandomAccessFile}
import java.nio.ByteBuffer
import java.util.NoSuchElementException
import scala.util.Try

class PersistedLongArray extends ILongArray {

  /**
   * Lazy, so no file is created until the file is first accessed.
   */
  lazy val tempFile: File = FileHelper.createBufferFile("index")
  lazy val randomAccessFile = new RandomAccessFile(tempFile, "rw")

  var _size: Int = 0
  /**
   * The value -1 marks the read buffer as holding no file data.
   */
  var bufferOffset: Long = -1L
  val bufferLimit = DefaultLongArray.bufferSize

  val readBuffer: ByteBuffer = ByteBuffer.allocateDirect(DefaultLongArray.bufferSize)
  val writeBuffer: ByteBuffer = ByteBuffer.allocateDirect(DefaultLongArray.bufferSize)
  /**
   * The value -1 means there is no last element, and last throws in that case.
   */
  var _last: Long = -1L
  var unflushedCount: Int = 0

  override def close(): Unit = {
    Try(randomAccessFile.close())
    FileHelper.deleteAsync(tempFile)
  }

  def seekToEOF(): Unit = randomAccessFile.seek(randomAccessFile.length())

  override def +=(elem: Long): this.type = {

    if (unflushedCount + DefaultLongArray.LONG_SIZE > bufferLimit) {
      // The channel shares its position with the RandomAccessFile, so seeking to the end makes the
      // flush append.
      seekToEOF()
      flushBuffer()
    }

    writeBuffer.putLong(elem)
    unflushedCount += DefaultLongArray.LONG_SIZE
    _size += 1
    _last = elem
    this
  }

  override def ++=(elems: Array[Long]): this.type = {
    if (elems.isEmpty) {
      return this
    }

    val elemsSizeInBytes = DefaultLongArray.LONG_SIZE * elems.length
    // A batch as large as the buffer skips it; the buffered values are flushed first so the file
    // keeps append order.
    if (elemsSizeInBytes >= bufferLimit) {
      seekToEOF()
      // First write what is still in the buffer
      flushBuffer()
      // Write the longArray
      val byteArray = toByteArray(elems)
      randomAccessFile.write(byteArray)

    } else {
      if (unflushedCount + elemsSizeInBytes > bufferLimit) {
        seekToEOF()
        flushBuffer()
      }
      elems.foreach {
        writeBuffer.putLong(_)
      }
      unflushedCount += elemsSizeInBytes
    }
    _size += elems.length
    _last = elems(elems.length - 1)
    this
  }

  def flushBuffer(): Unit = {

    if (unflushedCount > 0) {
      // Flip exposes the bytes written so far, and the loop writes until the channel writes
      // nothing more.
      writeBuffer.flip()
      var result = 1
      while (result > 0) {
        result = randomAccessFile.getChannel.write(writeBuffer)
      }
      writeBuffer.clear()
      unflushedCount = 0
    }
  }

  private def toByteArray(value: Array[Long]): Array[Byte] = {
    // ByteBuffer is big-endian by default, the same byte order as putLong and writeLong.
    val byteBuffer = ByteBuffer.allocate(8 * value.length)
    byteBuffer.asLongBuffer().put(value)
    byteBuffer.array()
  }

  override def clear(): Unit = {
    writeBuffer.clear()
    unflushedCount = 0
    // Truncating the file drops all stored values; both buffers are reset so no old bytes are read
    // or flushed.
    randomAccessFile.setLength(0)
    readBuffer.clear()
    bufferOffset = -1L
    _size = 0
    _last = -1L
  }

  override def update(idx: Long, elem: Long): Unit = {

    val indexPosition: Long = idx * DefaultLongArray.LONG_SIZE
    // Unflushed bytes are not yet in the file, so the file length is the file position of the
    // write buffer's first byte.
    val writeBufOffset: Int = randomAccessFile.length().toInt

    val insideBuffer = isInsideBuffer(indexPosition, writeBufOffset, writeBuffer.limit())

    if (insideBuffer) {
      val pos = writeBuffer.position()
      // Writes the value in place at its buffer position, then restores the position so later
      // appends continue where they left off.
      writeBuffer.position((indexPosition - writeBufOffset) toInt)
      writeBuffer.asLongBuffer().put(elem)
      writeBuffer.position(pos)

    } else {
      randomAccessFile.seek(idx * DefaultLongArray.LONG_SIZE)
      randomAccessFile.writeLong(elem)
      // The file changed underneath the read buffer, so it is marked as needing a reload.
      bufferOffset = -1L
    }

    if (idx == size - 1) _last = elem
  }

  override def size: Long = {
    _size
  }

  override def last: Long = {
    if (_last == -1L) {
      throw new NoSuchElementException()
    }
    _last
  }

  override def apply(idx: Long): Long = {
    // The cached last value covers an element that may still be in the write buffer.
    if (idx == size - 1) {
      this._last
    } else {
      val indexPosition = idx * DefaultLongArray.LONG_SIZE

      val insideBuffer = isInsideBuffer(indexPosition, bufferOffset, readBuffer.limit())

      val bufferNotInitialized = bufferOffset == -1L
      if (bufferNotInitialized || !insideBuffer) {
        // Reloading starts the window at the requested index, so later reads of following indices
        // hit the buffer.
        reloadBuffer(indexPosition)
      }

      val bufferPos = indexPosition - bufferOffset
      readBuffer.position(bufferPos toInt)
      readBuffer.getLong
    }

  }

  private def isInsideBuffer(indexPosition: Long, bufferOffset: Long, bufferLimit: Int) = {
    // With offset 0 and limit 8192, positions 0 through 8184 count as inside, so a whole long
    // fits.
    indexPosition >= bufferOffset && indexPosition <= bufferOffset + bufferLimit - DefaultLongArray.LONG_SIZE
  }

  def reloadBuffer(indexPosition: Long): Unit = {

    // Pending appends are flushed first so the read sees every stored value.
    if (unflushedCount > 0) {
      seekToEOF()
      flushBuffer()
    }
    var totalBytesRead = 0
    readBuffer.clear()
    var result = 1
    // Reads from indexPosition onward until the channel returns no more bytes, filling the buffer
    // or stopping at end of file.
    while (result > 0) {
      result = randomAccessFile.getChannel.read(readBuffer, indexPosition + totalBytesRead)
      totalBytesRead += result
    }
    readBuffer.flip()
    bufferOffset = indexPosition
  }

  override def isPersisted: Boolean = true
}
