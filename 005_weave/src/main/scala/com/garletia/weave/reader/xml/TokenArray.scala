/*
 * Stores tokens flat in one DefaultLongArray, each taking longsPerToken consecutive longs, so
 * token idx starts at long idx * longsPerToken.
 */
package com.garletia.weave.reader.xml

import com.garletia.weave.reader.DefaultLongArray

import java.io.Closeable

class TokenArray(longsPerToken: Int = 2) extends Closeable {
  private val longArrays: DefaultLongArray = new DefaultLongArray

  def +=(token: Array[Long]): TokenArray = {
    longArrays ++= token
    this
  }

  def ++=(tokens: Array[Array[Long]]): Unit = {
    tokens.foreach(token => this += token)
  }

  def ++=(tokens: Seq[Array[Long]]): Unit = {
    tokens.foreach(token => this += token)
  }

  def update(idx: Long, elem: Array[Long]): Unit = {
    // With longsPerToken 2, token 3 fills longs 6 and 7, and only elem's first longsPerToken
    // values are written.
    val shiftedIndex = idx * longsPerToken
    val longs = elem
    for(i <- 0 until longsPerToken) {
      longArrays.update(shiftedIndex + i, longs(i))
    }
  }

  /**
   * Counts whole tokens, so 10 stored longs with longsPerToken 2 give 5.
   */
  def length:Long = longArrays.size / longsPerToken

  def apply(idx: Long): Array[Long] = {
    val shiftedIndex = idx * longsPerToken
    // Returns a new array, so changing it leaves the stored token as it was.
    val longs = new Array[Long](longsPerToken)
    for(i <- 0 until longsPerToken) {
      longs(i) = longArrays.apply(shiftedIndex + i)
    }
    longs
  }

  override def close(): Unit = {
    longArrays.close()
  }

  def clear(): Unit = {
    longArrays.clear()
  }
}
