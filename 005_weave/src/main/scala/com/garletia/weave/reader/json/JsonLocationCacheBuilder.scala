package com.garletia.weave.reader.json

import com.garletia.weave.reader.{DefaultLongArray, ILongArray}
import com.garletia.weave.reader.xml.LocationCaches

import scala.collection.mutable

object JsonLocationCacheBuilder {

  /**
   * Lower 32 bits all set (0xFFFFFFFF), marking an entry whose token has no children in the next
   * deeper cache.
   */
  val NO_CHILDREN = (1L << 32) - 1
}

class JsonLocationCacheBuilder {

  import JsonLocationCacheBuilder._

  private val locationCaches = new mutable.ArrayBuffer[ILongArray]()
  private var previousDepth = Int.MaxValue

  /**
   * OR only merges correctly while the lower 32 bits are still zero, which holds because entries
   * are added as tokenIndex << 32.
   */
  def updateLastEntryIn(locationCache: ILongArray, lower32Value: Long): Unit = {
    val last = locationCache.last
    //Keep first 32 bits and merge the value into the last 32 bits
    val withLower32 = last | lower32Value
    locationCache(locationCache.size - 1) = withLower32
  }

  private def initLocationCache(depth: Int) = {
    // Adds at most one level per call, so depth may grow by only one between tokens, or
    // locationCaches(cacheLevel) fails.
    if (locationCaches.size <= depth - 1) {
      locationCaches += new DefaultLongArray
    }
  }

  def addToken(token: Array[Long], tokenIndex: Long): Unit = {
    val depth = IndexedJsonReaderToken.getDepth(token)
    val cacheLevel = depth - 1
    initLocationCache(depth)
    val currLocationCache = locationCaches(cacheLevel)

    // One level deeper: point the parent's entry at this token's index in the child cache.
    // Example: parent token 5, child entry 3 gives (5 << 32) | 3.
    if (depth > previousDepth) {
      val lastAddedLCEntryIndex = currLocationCache.size

      updateLastEntryIn(locationCaches(cacheLevel - 1), lastAddedLCEntryIndex)
    } else if (depth == previousDepth) {
      // A sibling follows, so the previous entry at this level had no children.
      updateLastEntryIn(currLocationCache, NO_CHILDREN)
    } else {
      if (previousDepth != Int.MaxValue) {
        //There was a token before.
        //We were at depth previousDepth, now we are going back to a lower depth cacheLevel. Previous to previousDepth there
        //were children of a non visited parent, so we put an end to it
        updateLastEntryIn(locationCaches(previousDepth - 1), NO_CHILDREN)
      }
    }
    // Token index goes in the upper 32 bits; the lower half stays zero until the next token or
    // build() fills it.
    currLocationCache += tokenIndex << 32

    previousDepth = depth
  }

  def build(): LocationCaches = {
    // The last token added has not been closed yet, so mark it childless. With no tokens, nothing
    // is closed.
    if (previousDepth != Int.MaxValue) {
      val lc = locationCaches(previousDepth - 1)
      updateLastEntryIn(lc, NO_CHILDREN)
    }
    new LocationCaches(locationCaches.toArray)
  }

}
