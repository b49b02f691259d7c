package com.garletia.weave.reader

import java.io.Closeable

import scala.collection.mutable

trait ILongArray extends Closeable {

  def +=(elems: Long): ILongArray

  def ++=(elems: Array[Long]): ILongArray

  def isPersisted: Boolean

  def clear(): Unit

  /**
    * Sets the value at a specific {{{idx}}}
    *
    * @param idx  The location to update
    * @param elem The value to set
    */
  def update(idx: Long, elem: Long): Unit

  /**
    * Obtains a value for a specific {{{idx}}}.
    *
    * @param idx The idx in the buffer
    * @throws IndexOutOfBoundsException If {{{idx}}} is negative or >= length
    * @return The {{{long}}} at {{{idx}}}
    */
  def apply(idx: Long): Long

  /**
    * Returns the size of the buffer
    *
    * @return The size of the buffer
    */
  def size: Long

  /**
    * Must release all resources allocated by the buffer
    */
  def close(): Unit

  /**
   * On an empty array this calls apply(-1), which apply's contract says throws
   * IndexOutOfBoundsException.
   */
  def last = {
    apply(size - 1)
  }

  /**
   * Maps any position at or past the end to -1, the "not found" result.
   */
  private def negLength(n: Long) = if (n >= size) -1 else n

  /**
   * Returns the index of the first element at or after from that satisfies p, or -1; a negative
   * from is treated as 0.
   */
  def indexWhere(p: Long => Boolean, from: Long = 0): Long = {

    val start = math.max(from, 0)
    val len = size

    var i = start
    while (i < len) {
      if (p(apply(i))) {
        val lengthFromStart = i - start
        return negLength(start + lengthFromStart)
      }
      i += 1
    }
    negLength(start + (i - start))
  }

  def foreach[U](f: Long => U) {
    var i = 0
    while (i < size) {
      f(apply(i))
      i += 1
    }
  }

  /**
   * Stops at the first match; a negative from is treated as 0.
   */
  def find(predicate: Long => Boolean, from: Long = 0): Option[Long] = {
    var i = math.max(from, 0)
    val len = size
    var maybeElem: Option[Long] = None
    while (i < len && maybeElem.isEmpty) {
      val elem = apply(i)
      if (predicate(elem)) {
        maybeElem = Some(elem)
      }
      i += 1
    }
    maybeElem
  }

  def map[T](f: Long => T): Seq[T] = {
    var i = 0
    val len = size
    val builder: mutable.Builder[T, Seq[T]] = Seq.newBuilder
    while (i < len) {
      builder += f(apply(i))
      i += 1
    }
    builder.result()
  }


}
