/*
 * A Closeable array of longs, indexed by Long, whose storage is left to the implementer. The
 * default helpers reach it only through size and apply, and behave like the Scala collection
 * methods of the same names.
 */
package com.garletia.weave.module.reader

import java.io.Closeable

trait ILongArray extends Closeable {

  def +=(elems: Long): ILongArray

  def ++=(elems: Array[Long]): ILongArray

  def isPersisted: Boolean

  def clear(): Unit

  def update(idx: Long, elem: Long): Unit

  def size: Long

  def apply(idx: Long): Long

  def close()

  def last: Long =
    apply(size - 1)

  /**
   * Turns a scan that ran off the end into -1, the not-found result of indexWhere.
   */
  private def negLength(n: Long): Long = if (n >= size) -1 else n

  /**
   * A negative from counts as 0. For example, with size 3 and no match the scan stops at i = 3 and
   * returns -1.
   */
  def indexWhere(p: (Long) => Boolean, from: Long = 0): Long = {
    val start: Long = from max 0
    val len: Long = size
    var i: Long = start
    while (i < len && !p(apply(i))) i += 1

    val lengthFromStart: Long = i - start
    negLength(start + lengthFromStart)
  }

  def foreach[U](f: Long => U): Unit = {
    var i = 0
    while (i < size) {
      f(apply(i))
      i += 1
    }
  }

  /**
   * Stops at the first match and, unlike indexWhere, returns the element itself rather than its
   * index.
   */
  def find(predicate: (Long) => Boolean, from: Long = 0): Option[Long] = {
    val len = size
    var i: Long = from max 0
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
    val len = size
    val builder = Seq.newBuilder[T]
    var i = 0
    while (i < len) {
      builder += f(apply(i))
      i += 1
    }
    builder.result()
  }
}
