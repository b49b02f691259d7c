/*
 * Holds a heap-backed, append-only list of object references. When the list is full, it copies
 * into a larger array. Elements are read back by index, or cast to long arrays. clear() only
 * resets the count, so existing slots are overwritten by later appends.
 */
package com.garletia.weave.module.reader

import scala.collection.generic.Growable

object GrowableArray {

  /**
    * growth increment is GROWTH_INC + current capacity
    */
  val GROWTH_INC: Int = 16

  /**
    * Default initial capacity
    */
  val DEFAULT_INIT_CAPACITY: Int = 16
}

/**
  * Array growable allocated using the Heap.
  */
class GrowableArray(initialCapacity: Int = GrowableArray.DEFAULT_INIT_CAPACITY) extends Growable[AnyRef] {

  import GrowableArray._

  protected var capacity: Int = initialCapacity
  protected var _size: Int = 0
  protected var objectArray: Array[AnyRef] = new Array[AnyRef](initialCapacity)

  def apply(index: Int): AnyRef = {
    if (index >= _size) {
      throw new IndexOutOfBoundsException()
    }
    objectArray(index)
  }

  def getLongArrayAt(index: Int): Array[Long] = {
    objectArray(index).asInstanceOf[Array[Long]]
  }

  override def +=(obj: AnyRef): this.type = {
    if (_size == capacity) {
      increaseCapacity()
    }
    objectArray.update(_size, obj)
    _size += 1

    this
  }

  private def increaseCapacity(): Unit = {
    // Capacity grows by a fixed GROWTH_INC each time. For example, starting at 16, the 17th append
    // moves to 32 slots.
    val newArray = new Array[AnyRef](capacity + GROWTH_INC)
    System.arraycopy(objectArray, 0, newArray, 0, capacity)
    objectArray = newArray
    capacity += GROWTH_INC
  }

  def clear(): Unit = {
    _size = 0
  }

  def size: Int = _size

  def getCapacity: Int = capacity
}
