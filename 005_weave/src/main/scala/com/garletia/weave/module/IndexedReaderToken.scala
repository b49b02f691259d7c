/*
 * Token that flattens to an array of longs, and a factory rebuilding it from one.
 */
package com.garletia.weave.module

trait IndexedReaderToken {

  def toLongs: Array[Long]
}
trait TokenFactory[T <: IndexedReaderToken] {
  def create(longs : Array[Long]) : T
}
