/*
 * Presents a Java iterator as a forward-only ArraySeq, wrapping each element in a JavaValue whose
 * location records its index. Both next and apply advance the same iterator and shared cursor, so
 * earlier elements cannot be reached again.
 */
package com.garletia.weave.module.pojo.reader

import java.util

import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.Value

class IteratorArraySeq(iterator: util.Iterator[_], loc : () => String) extends ArraySeq {

  /**
   * Starts at -1 so the first next() produces index 0.
   */
  var currentIndex : Int = -1
  var currentValue : JavaValue[_] = _

  override def next(): Value[_] = {
    currentIndex += 1
    currentValue = JavaValue(iterator.next(), JavaLocation.indexAccess(loc, currentIndex))
    currentValue
  }

  override def hasNext: Boolean = iterator.hasNext

  override def apply(index: Int): Value[_] = {
    // The iterator cannot rewind, so indices already passed are unreachable.
    if (index < currentIndex) {
      throw new IndexOutOfBoundsException
    }
    // Consume other elements
    while (index > currentIndex && hasNext) {
      // For example, apply(3) at index 1 calls next twice.
      next()
    }
    if (index == currentIndex) {
      return currentValue
    }
    // Reached only when the iterator ran out before the index.
    throw new IndexOutOfBoundsException
  }
}
