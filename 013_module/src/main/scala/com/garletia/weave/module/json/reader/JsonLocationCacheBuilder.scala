/*
 * Builds a location cache for each depth from JSON tokens fed in document order. Each entry keeps
 * the token index in its upper 32 bits. Its lower 32 bits hold the index of its first child's
 * entry in the next depth's array, or NO_CHILDREN if it has none. addToken fills in an entry's
 * lower half once the next token shows whether it had children, and build closes the last entry
 * still open.
 */
package com.garletia.weave.module.json.reader

import com.garletia.weave.module.reader.{DefaultLongArray, ILongArray}
import com.garletia.weave.module.xml.reader.LocationCaches

import scala.collection.mutable.ArrayBuffer
import scala.collection.mutable

object JsonLocationCacheBuilder {
  val NO_CHILDREN = 0xFFFFFFFFl
}

class JsonLocationCacheBuilder {

  import JsonLocationCacheBuilder._

  private val locationCaches: mutable.ArrayBuffer[ILongArray] = new ArrayBuffer[ILongArray]

  /**
   * The lower half is combined by OR, so each entry must be updated only once.
   */
  def updateLastEntryIn(locationCache: ILongArray, lower32Value: Long): Unit = {

    val last = locationCache.last
    // Upper 32 bits hold the token index, the lower 32 bits get the given value
    val withLower32 = last | lower32Value
    locationCache.update(locationCache.size - 1, withLower32)
  }

  private def initLocationCache(depth: Int): Any = {
    // At most one level is added per call, so depth may rise by only one between consecutive
    // tokens.
    if (locationCaches.size <= depth - 1) {
      locationCaches += new DefaultLongArray()
    } else ()
  }

  private var previousDepth: Int = Int.MaxValue

  def addToken(token: IndexedJsonReaderToken, tokenIndex: Int) = {
    val depth = token.depth
    val cacheLevel = depth - 1
    initLocationCache(depth)
    val currLocationCache = locationCaches(cacheLevel)

    // For example, tokens of depths 1 then 2 set depth-1 entry 0's lower half to 0, which is the
    // child's slot in the depth-2 array.
    if (depth > previousDepth) {
      val lastAddedLCEntryIndex: Long = currLocationCache.size.toLong
      updateLastEntryIn(locationCaches(cacheLevel - 1), lastAddedLCEntryIndex)
    } else if (depth == previousDepth) {
      // The previous sibling has no children
      updateLastEntryIn(currLocationCache, NO_CHILDREN)
    } else if (previousDepth != Int.MaxValue) {
      updateLastEntryIn(locationCaches(previousDepth - 1), NO_CHILDREN)
    }
    currLocationCache += (tokenIndex.toLong << 32)
    previousDepth = depth
  }

  def build(): LocationCaches = {
    if (previousDepth != Int.MaxValue) {
      val lc = locationCaches(previousDepth - 1)
      updateLastEntryIn(lc, NO_CHILDREN)
    }
    new LocationCaches(locationCaches.toArray)
  }
}
