/*
 * A growable array of longs backed by a temporary file, with a direct write buffer that collects
 * appended values before they reach the end of the file and a separate read buffer that caches a
 * window of the file for lookups. Appends flush the write buffer at end of file when it would
 * overflow. Reads go through reloadBuffer, which first flushes pending writes so the file holds
 * every element. The last element is kept in memory so that last and the final index need no I/O.
 */
package com.garletia.weave.module.reader

import java.io.{File, _}
import java.nio.ByteBuffer
import java.util.NoSuchElementException

import scala.util.Try

class PersistedLongArray extends ILongArray {

  lazy val tempFile: File = FileHelper.createBufferFile("index")
  lazy val randomAccessFile: RandomAccessFile = new RandomAccessFile(tempFile, "rw")
  var _size: Int = 0
  /**
   * File byte offset where the read window starts; -1 means no window is loaded, which forces a
   * reload on the next apply.
   */
  var bufferOffset: Long = -1
  val bufferLimit: Int = DefaultLongArray.bufferSize
  val readBuffer: ByteBuffer = ByteBuffer.allocateDirect(DefaultLongArray.bufferSize)
  val writeBuffer: ByteBuffer = ByteBuffer.allocateDirect(DefaultLongArray.bufferSize)
  /**
   * A value of -1 is read by last as meaning there is no element.
   */
  var _last: Long = -1L
  /**
   * Counts pending bytes in writeBuffer, not elements.
   */
  var unflushedCount = 0

  override def close(): Unit = {
    Try {
      randomAccessFile.close()
    }
    // A failure while closing is swallowed by Try, so the deletion is still scheduled.
    FileHelper.deleteAsync(tempFile)
  }

  def seekToEOF(): Unit = {
    randomAccessFile.seek(randomAccessFile.length())
  }

  override def +=(elem: Long): PersistedLongArray.this.type = {
    if (unflushedCount + DefaultLongArray.LONG_SIZE > bufferLimit) {
      // The channel writes at the shared file pointer, which update may have moved, so it is moved
      // back to the end first.
      seekToEOF()
      flushBuffer()
    }
    writeBuffer.putLong(elem)
    unflushedCount += DefaultLongArray.LONG_SIZE
    _size += 1
    _last = elem
    this
  }

  override def ++=(elems: Array[Long]): PersistedLongArray.this.type = {
    if (elems.isEmpty)
      return this
    val elemsSizeInBytes = DefaultLongArray.LONG_SIZE * elems.length
    // A batch at least as big as the buffer bypasses it; flushing first keeps earlier values ahead
    // of it in the file.
    if (elemsSizeInBytes >= bufferLimit) {
      // Too big for the write buffer: flush pending data and write straight to the file
      seekToEOF()
      flushBuffer()
      val byteArray = toByteArray(elems)
      randomAccessFile.write(byteArray)
    } else {
      if (unflushedCount + elemsSizeInBytes > bufferLimit) {
        seekToEOF()
        flushBuffer()
      }
      elems.foreach(writeBuffer.putLong(_))
      unflushedCount += elemsSizeInBytes
    }
    _size += elems.length
    _last = elems(elems.length - 1)
    this
  }

  def flushBuffer(): Unit = {
    if (unflushedCount > 0) {
      writeBuffer.flip()
      var result = 0
      do {
        result = randomAccessFile.getChannel.write(writeBuffer)
      } while (result > 0)
      writeBuffer.clear()
      unflushedCount = 0
    }
  }

  private def toByteArray(value: Array[Long]) = {
    val byteBuffer = ByteBuffer.allocate(8 * value.length)
    byteBuffer.asLongBuffer.put(value)
    byteBuffer.array
  }

  override def clear(): Unit = {
    randomAccessFile.setLength(0)
    writeBuffer.clear()
    unflushedCount = 0
    readBuffer.clear()
    bufferOffset = -1
    _size = 0
    _last = -1
  }

  override def update(idx: Long, elem: Long): Unit = {
    val indexPosition = idx * DefaultLongArray.LONG_SIZE
    // Unflushed data in the write buffer starts at the current end of the file
    val writeBufOffset = randomAccessFile.length().toInt
    val insideBuffer = isInsideBuffer(indexPosition, writeBufOffset, writeBuffer.limit())
    if (insideBuffer) {
      val pos = writeBuffer.position()
      writeBuffer.position((indexPosition - writeBufOffset).toInt)
      writeBuffer.asLongBuffer().put(elem)
      writeBuffer.position(pos)
    } else {
      randomAccessFile.seek(idx * DefaultLongArray.LONG_SIZE)
      randomAccessFile.writeLong(elem)
      // The file changed under any cached read window, so that window is dropped.
      bufferOffset = -1
    }
    // Keeps _last in step, since apply returns _last for the final index.
    if (idx == size - 1) {
      _last = elem
    }
  }

  override def size: Long = _size

  override def last: Long = if (_last != -1) _last else throw new NoSuchElementException()

  override def apply(idx: Long): Long = {
    if (idx == size - 1) {
      return _last
    }
    val indexPosition = idx * DefaultLongArray.LONG_SIZE
    val insideBuffer = isInsideBuffer(indexPosition, bufferOffset, readBuffer.limit())
    val bufferNotInitialized = bufferOffset == -1
    if (bufferNotInitialized || !insideBuffer) {
      reloadBuffer(indexPosition)
    }
    val bufferPos = indexPosition - bufferOffset
    readBuffer.position(bufferPos.toInt)
    val result = readBuffer.getLong()
    result
  }

  private def isInsideBuffer(indexPosition: Long, bufferOffset: Long, bufferLimit: Int): Boolean = {
    // True only if all bytes of the long lie in the window: offset <= pos <= offset + limit -
    // LONG_SIZE.
    indexPosition >= bufferOffset && indexPosition <= (bufferOffset + bufferLimit - DefaultLongArray.LONG_SIZE)
  }

  def reloadBuffer(indexPosition: Long): Unit = {
    if (unflushedCount > 0) {
      seekToEOF()
      flushBuffer()
    }
    var totalBytesRead = 0
    var result = 0
    readBuffer.clear()
    do {
      // A positional read leaves the file pointer alone; the loop ends when the buffer is full (0
      // bytes read) or at EOF (-1).
      result = randomAccessFile.getChannel.read(readBuffer, indexPosition + totalBytesRead)
      totalBytesRead += result
    } while (result > 0)
    readBuffer.flip()
    // The window starts at the requested element, so following sequential reads hit the buffer.
    bufferOffset = indexPosition
  }
  override def isPersisted: Boolean = true
}
