/*
 * Keeps longs in an in-memory LongArray until a size limit is reached, then copies them into a
 * PersistedLongArray and forwards all later calls there. Only the two append methods can trigger
 * the switch.
 */
package com.garletia.weave.module.reader

class DefaultLongArray(exp: Int = 10) extends ILongArray {

  var delegate: ILongArray = new LongArray(exp)

  // Copies the in-memory elements into a persisted buffer and switches to it
  def changeToPersistedBuffer(): Unit = {
    val persistedBuffer = new PersistedLongArray()
    delegate.foreach(long => persistedBuffer += long)
    delegate = persistedBuffer
  }

  override def +=(elem: Long): DefaultLongArray = {
    // The switch happens only when the array is already full, before the add: with the default
    // limit of 196608 longs, the 196609th element triggers the copy.
    val shouldChangeToPersisted = size == DefaultLongArray.bufferSizeInLongs && !isPersisted
    if (shouldChangeToPersisted) {
      changeToPersistedBuffer()
    }
    delegate += elem
    this
  }

  override def ++=(elems: Array[Long]): DefaultLongArray = {
    // A bulk append switches first if the total would pass the limit, e.g. 196600 held plus 10
    // new.
    val shouldChangeToPersisted = (size + elems.length) > DefaultLongArray.bufferSizeInLongs && !isPersisted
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

object DefaultLongArray {
  val LONG_SIZE = 8
  /**
   * Size in bytes, set by a system property; the default is 1572864.
   */
  val bufferSize: Int = Integer.getInteger("com.garletia.dw.indexsize", 1536 * 1024)
  val bufferSizeInLongs: Int = bufferSize / LONG_SIZE
}
