/*
 * Output stream that forwards every call to a replaceable delegate, which starts as a byte-array
 * stream constructed with this wrapper.
 */
package com.garletia.weave.reader

class DefaultAutoPersistedOutputStream extends AutoPersistedOutputStream {

  /**
   * Mutable and read on each call, so reassigning it redirects later writes.
   */
  var delegate : AutoPersistedOutputStream = new ByteArrayAutoPersistedOutputStream(this)

  override def write(b: Array[Byte]): Unit = delegate.write(b)

  override def write(b: Array[Byte], off: Int, len: Int): Unit = delegate.write(b, off, len)

  override def write(b: Int): Unit = delegate.write(b)

  override def getInputStream: SeekableStream = delegate.getInputStream

  override def flush(): Unit = delegate.flush()

  override def close(): Unit = delegate.close()

  override def toString(): String = delegate.toString()
}
