/*
 * Append-only list of long arrays that grows its backing array by a fixed 16 slots whenever it is
 * full; size counts the filled slots, and apply rejects indexes at or past it.
 */
package com.garletia.weave.reader

import scala.collection.generic.Growable

object GrowableArray {
  val GROWTH_INC = 16
  val DEFAULT_INIT_CAPACITY = 16
}
class GrowableArray(initialCapacity: Int = GrowableArray.DEFAULT_INIT_CAPACITY) extends Growable[Array[Long]]{
  import GrowableArray._

  protected var capacity = initialCapacity

  protected var _size = 0

  protected var objectArray = new Array[Array[Long]](initialCapacity)

  def apply(index: Int): AnyRef = {
    if(index >= _size) {
      throw new IndexOutOfBoundsException
    }
    objectArray.apply(index)
  }

  def getLongArrayAt(index : Int) = objectArray(index)

  override def +=(obj: Array[Long]): this.type = {
    if (_size == capacity) {
      increaseCapacity()
    }
    objectArray.update(_size, obj)
    _size += 1
    this
  }

  private def increaseCapacity() = {
    // Growth is linear: from 16, capacity goes 32, 48, 64, and each step copies every existing
    // slot.
    val newArray = new Array[Array[Long]](capacity + GROWTH_INC)
    System.arraycopy(objectArray, 0, newArray, 0, capacity)
    objectArray = newArray
    capacity = capacity + GROWTH_INC
  }
  /**
   * Only resets the count; old references stay in the array until later appends overwrite them.
   */
  override def clear(): Unit = _size = 0

  def size = _size

  def getCapacity = capacity
}
