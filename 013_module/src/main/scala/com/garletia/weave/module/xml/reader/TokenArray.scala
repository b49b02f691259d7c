package com.garletia.weave.module.xml.reader

import com.garletia.weave.module.reader.DefaultLongArray
import com.garletia.weave.module.{IndexedReaderToken, TokenFactory}

import java.io.Closeable
import scala.collection.generic.Growable
import scala.collection.mutable

/**
  * An array of long based tokens
  *
  * @param tokenFactory  The token factory that knows how to create a token from the given array of longs
  * @param longsPerToken The number of longs needed for the longs based token
  * @tparam T type of the token that implements IndexedReaderToken
  *
  */
class TokenArray[T <: IndexedReaderToken](tokenFactory: TokenFactory[T], longsPerToken: Int = 2)
  extends Growable[T]
    with mutable.IndexedSeq[T]
    with mutable.IndexedSeqOptimized[T, mutable.IndexedSeq[T]]
    with Closeable {

  /**
   * Column layout: long i of every token goes to longArrays(i), so token n sits at index n in each
   * array.
   */
  private val longArrays: Array[DefaultLongArray] = {
    val arr = new Array[DefaultLongArray](longsPerToken)
    for (i <- 0 until longsPerToken) {
      arr(i) = new DefaultLongArray()
    }
    arr
  }

  override def +=(token: T): TokenArray.this.type = {
    // toLongs must return at least longsPerToken values; any extra are dropped.
    val longs: Array[Long] = token.toLongs
    for(i <- 0 until longsPerToken) {
      longArrays(i) += longs(i)
    }
    this
  }

  def ++=(tokens: Array[T]): Unit = {
    tokens foreach {token =>
      this += token
    }
  }

  override def update(idx: Int, elem: T): Unit = {
    val longs = elem.toLongs
    (0 until longsPerToken) foreach {i =>
      longArrays(i).update(idx, longs(i))
    }
  }

  def length: Int = {
    // All arrays grow together, so the first one's size is the token count; longsPerToken of zero
    // makes head throw.
    longArrays.head.size.toInt
  }

  override def apply(idx: Int): T = {
    val longs = new Array[Long](longsPerToken)
    for(i <- 0 until longsPerToken) {
      longs(i) = longArrays(i)(idx)
    }
    // Each call builds a new token from the stored longs, not the instance that was added.
    tokenFactory.create(longs)
  }

  def close(): Unit = {
    longArrays.foreach(a => a.close())
  }

  override def clear(): Unit = {
    longArrays.foreach(a => a.clear())
  }
}
