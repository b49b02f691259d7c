package com.garletia.weave.module.xml.reader

import java.io.Closeable

import com.garletia.weave.module.reader.{DefaultLongArray, ILongArray}
import com.garletia.weave.module.xml.reader.TokenHelpers.{LCEntry, LocationCacheEntryWrapper}

/**
  * Utility class to hold the caches per level
  */
class LocationCaches(val lcs: Array[ILongArray]) extends Closeable {

  def hasChildren(lcIndex: Long, depth: Int): Boolean = {
    TokenHelpers.LocationCacheEntryWrapper(get(lcIndex, depth)).getFirstChildIndex != -1
  }

  private def getNextNonEmpty(lc: ILongArray, index: Long): Option[LCEntry] = {
    if (index + 1l >= lc.size) {
      None
    } else {
      if (LocationCacheEntryWrapper(lc(index + 1l)).getFirstChildIndex != -1) {
        Some(lc(index + 1l))
      } else {
        getNextNonEmpty(lc, index + 1l)
      }
    }
  }

  /**
   * Children of one entry are a contiguous run in the next level, ending just before the next
   * later entry with children starts. E.g. first-child indices 0, none, 4 give the first entry
   * children 0 to 3.
   */
  def getFirstAndLastChildren(lcIndex: Long, depth: Int): (Long, Long) = {
    val cacheLevel: Int = depth - 1
    val lc = lcs(cacheLevel)
    if (hasChildren(lcIndex, depth)) {
      val firstChildIndex: Long = LocationCacheEntryWrapper(lc(lcIndex)).getFirstChildIndex
      //check if the next element has children
      val next = getNextNonEmpty(lc, lcIndex)
      if (next.isDefined) {
        //if the next element has children, the last child is the previous to the first child first child of the next element
        (firstChildIndex, LocationCacheEntryWrapper(next.get).getFirstChildIndex - 1)
      } else {
        //otherwise it this is the last element that has children, hence the last child is the las element of the next level
        (firstChildIndex, lcs(cacheLevel + 1).size - 1)
      }
    } else (-1, -1)
  }

  def indexOf(tokenIndex: Int, depth: Int): Long = {
    val cacheLevel: Int = depth - 1
    lcs(cacheLevel).indexWhere((x: LCEntry) => LocationCacheEntryWrapper(x).indexMatches(tokenIndex))
  }

  def getByGlobalIndex(tokenIndex: Int, depth: Int): LCEntry = {
    val cacheLevel: Int = depth - 1
    val cache = lcs(cacheLevel)
    // Fails with NoSuchElementException when no entry matches the token index.
    cache.find((x: LCEntry) => LocationCacheEntryWrapper(x).indexMatches(tokenIndex)).get
  }

  def get(lcIndex: Long, depth: Int): LCEntry = {
    val cacheLevel: Int = depth - 1
    val cache = lcs(cacheLevel)
    cache(lcIndex)
  }

  def toHumanReadable: Array[Seq[LocationCacheEntryHelper]] = {
    lcs.map(a => a.map(new LocationCacheEntryHelper(_)))
  }

  /**
   * An empty set of levels yields a fresh empty array instead of failing on the index.
   */
  def apply(i: Int) = {
    if (lcs.isEmpty) {
      new com.garletia.weave.module.reader.LongArray()
    } else {
      lcs(i)
    }
  }

  def size: Int = lcs.length

  override def close(): Unit = lcs.foreach(_.close())
}

object LocationCaches {

  def apply(maxDepth: Int, tokens: TokenArray[IndexedXmlReaderToken]): LocationCaches = {

    val locationCaches = new Array[ILongArray](maxDepth)
    for (depth <- 1 to maxDepth) {
      locationCaches(depth - 1) = new DefaultLongArray()
    }

    var previousDepthWithStartTags: Int = Int.MaxValue
    for (i <- tokens.indices) {
      val token = tokens(i)
      val depth = token.getDepth
      val cacheLevel = depth - 1

      if (depth > 0 && (token.isStartElement || token.isStartElementWithNull)) {
        val currLocationCache = locationCaches(cacheLevel)
        if (depth > previousDepthWithStartTags) {
          // The child about to be appended lands at this index. E.g. with 3 entries already on
          // this level, the parent's lower half becomes 3.
          val lastAddedLCEntryIndex: Long = currLocationCache.size
          //if there was a previous depth with start tags, update the last lc entry of the previous level to store the children of the new level
          updateLastEntryIn(locationCaches(cacheLevel - 1), lastAddedLCEntryIndex)
        } else {
          if (depth == previousDepthWithStartTags) {
            // The previous sibling on this level had no children: mark it as such
            updateLastEntryIn(currLocationCache, 0xFFFFFFFFL)
          } else {
            // Going back up: the last entry of the deeper level had no children
            if (previousDepthWithStartTags != Int.MaxValue) {
              // Going up, only the deeper level's last entry is closed. The entry on this level
              // got its child index when the code descended from it.
              updateLastEntryIn(locationCaches(previousDepthWithStartTags-1), 0xFFFFFFFFL)
            }
          }
        }
        // The upper 32 bits hold the token index. The lower 32 are filled later with the first
        // child's index in the next level, or all ones for none.
        val currlcEntry = i.toLong << 32
        currLocationCache += currlcEntry
        previousDepthWithStartTags = depth
      }
    }
    // The last start tag seen has no later children, so its entry is closed here. With no start
    // tags nothing is touched.
    if (previousDepthWithStartTags != Int.MaxValue) {
      val lastCacheLevel = previousDepthWithStartTags - 1
      val lc = locationCaches(lastCacheLevel)
      updateLastEntryIn(lc, 0xFFFFFFFFL)
    }

    new LocationCaches(locationCaches)
  }

  /**
   * This ORs into the lower half, so each entry must be updated at most once, while its lower 32
   * bits are still zero.
   */
  private def updateLastEntryIn(locationCache: ILongArray, lower32Value: Long) = {
    val withLower32: Long = locationCache.last | lower32Value
    locationCache(locationCache.size - 1) = withLower32
  }
}
