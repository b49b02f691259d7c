package com.garletia.weave.module.reader

import scala.collection.mutable

class GrowableArraySet[T] extends mutable.Iterable[T]{

  private val elems = new mutable.ArrayBuffer[T]()
  private val elemToIndexMap = new mutable.HashMap[T, Int]()

  // Returns the index of the element, appending it first if it is not present yet
  def add(elem : T) : Int = {
    val index = elemToIndexMap.get(elem)
    index match {
      case Some(index) => index
      case None =>
        elems += elem
        // Indices follow insertion order and never change, so adding a, b, a returns 0, 1, 0.
        val newElemIndex = elems.size - 1
        elemToIndexMap.put(elem, newElemIndex)
        newElemIndex
    }
  }

  /**
   * Indices never returned by add are out of range and throw.
   */
  def apply(index : Int) = elems.apply(index)

  def contains(elem : T) : Boolean = elemToIndexMap.contains(elem)

  override def iterator: Iterator[T] = elems.iterator
}
