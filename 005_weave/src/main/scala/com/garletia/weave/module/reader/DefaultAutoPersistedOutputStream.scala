/*
 * Forwards every write, flush, close, read-back and toString call to a replaceable delegate
 * stream, which starts as an in-memory ByteArrayAutoPersistedOutputStream.
 */
package com.garletia.weave.module.reader

class DefaultAutoPersistedOutputStream extends AutoPersistedOutputStream {

  /**
   * Public var, so the backing stream can be swapped; each call uses whichever delegate is held at
   * that moment.
   */
  var delegate: AutoPersistedOutputStream = new ByteArrayAutoPersistedOutputStream(this)

  override def write(b: Array[Byte]): Unit = delegate.write(b)

  override def write(b: Array[Byte], off: Int, len: Int): Unit = delegate.write(b, off, len)

  override def write(b: Int): Unit = delegate.write(b)

  override def getInputStream: SeekableStream = delegate.getInputStream

  override def flush(): Unit = delegate.flush()

  override def close(): Unit = delegate.close()

  override def toString(): String = delegate.toString
}
