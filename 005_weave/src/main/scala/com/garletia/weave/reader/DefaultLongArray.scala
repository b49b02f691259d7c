/*
 * Long array kept in memory up to a size limit, then copied into a persisted array that receives
 * every later call.
 */
package com.garletia.weave.reader

object DefaultLongArray {
  val LONG_SIZE: Int = java.lang.Long.SIZE / java.lang.Byte.SIZE
  /**
   * Byte limit taken from the com.garletia.dw.indexsize property, default 1572864, which is 196608
   * longs.
   */
  val bufferSize: Int = Integer.getInteger("com.garletia.dw.indexsize", 1572864)
  val bufferSizeInLongs: Int = bufferSize / LONG_SIZE
}

class DefaultLongArray(exp: Int = 10) extends ILongArray {

  var delegate: ILongArray = new LongArray(exp)

  def changeToPersistedBuffer(): Unit = {
    val persistedBuffer: PersistedLongArray = new PersistedLongArray
    delegate.foreach { elem =>
      persistedBuffer += elem
    }
    delegate = persistedBuffer
  }

  override def +=(elem: Long): DefaultLongArray = {
    // Switches only when the array holds exactly the limit, so by default the 196609th element is
    // the first persisted.
    val shouldChangeToPersisted: Boolean = size == DefaultLongArray.bufferSizeInLongs && !isPersisted
    if (shouldChangeToPersisted) {
      changeToPersistedBuffer()
    }
    delegate += elem
    this
  }

  override def ++=(elems: Array[Long]): DefaultLongArray = {
    // Switches before any batch that would pass the limit, so the whole batch goes to the
    // persisted array.
    val shouldChangeToPersisted = size + elems.length > DefaultLongArray.bufferSizeInLongs && !isPersisted
    if (shouldChangeToPersisted) {
      changeToPersistedBuffer()
    }
    delegate ++= elems
    this
  }

  override def clear(): Unit = delegate.clear()

  override def update(idx: Long, elem: Long): Unit = delegate.update(idx, elem)

  override def size: Long = delegate.size

  override def apply(idx: Long): Long = delegate.apply(idx)

  override def close(): Unit = delegate.close()

  override def last: Long = delegate.last

  override def isPersisted: Boolean = delegate.isPersisted

  override def indexWhere(p: Long => Boolean, from: Long): Long = delegate.indexWhere(p, from)
}
