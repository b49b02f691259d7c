/*
 * Iterates one XML object's key-value pairs as an inclusive window, firstLcIndex to lastLcIndex,
 * of the location cache for its depth. Each entry yields a token index wrapped in an
 * XmlKeyValuePairValue sharing the parse result and retriever; filter reuses the same window,
 * tokens and 12-bit name hashes.
 */
package com.garletia.weave.module.xml.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.{KeyValuePair, ObjectSeq, QualifiedName}
import com.garletia.weave.model.values.{KeyValuePairValue, Value}
import com.garletia.weave.module.xml.reader.TokenHelpers.LocationCacheEntryWrapper

class XmlObjectSeq(depth: Int, firstLcIndex: Long, lastLcIndex: Long, pr: ParseResult, retriever: TokenValueRetriever) extends ObjectSeq {

  /**
   * Depth 1 maps to cache 0, so depth must be at least 1.
   */
  private val locationCache = pr.locationCaches(depth - 1)
  /**
   * Starts one before the window so the first advance lands on firstLcIndex; with first 5 and last
   * 7, next yields 5, 6, 7.
   */
  private var currentLcIndex: Long = firstLcIndex - 1l

  override def hasNext: Boolean = {
    currentLcIndex < lastLcIndex
  }

  override def next(): Value[KeyValuePair] = {
    if(hasNext) {
      advance()
      getKvpValue(currentLcIndex)
    } else {
      // Past the end, an empty iterator throws NoSuchElementException.
      Iterator.empty.next()
    }
  }

  def advance(): Long = {
    currentLcIndex += 1l
    currentLcIndex
  }

  def getKvpValue(index:Long): XmlKeyValuePairValue = {
    val entry = locationCache(index)
    val tokenIndex = LocationCacheEntryWrapper(entry).getTokenIndex
    new XmlKeyValuePairValue(tokenIndex, index, pr, retriever)
  }

  override def filter(k: Value[QualifiedName])(implicit ctx: EvaluationContext): ObjectSeq = {
    new FilteredIndexedObjectSeq[IndexedXmlReaderToken](k, pr.tokens, locationCache, firstLcIndex, lastLcIndex) {
      override def hashCodeCalculator: (String) => Int = XmlTokenHelper.hash12Bit(_)

      override def getTokenIndex(lCEntry: Long): Int = LocationCacheEntryWrapper(lCEntry).getTokenIndex

      override def getKeyLength(token: IndexedXmlReaderToken): Long = token.getLength

      override def getTokenHash(token: IndexedXmlReaderToken): Int = token.get12BitHashCode

      override def getKvpValue(index: Long): KeyValuePairValue = XmlObjectSeq.this.getKvpValue(index)
    }
  }

}
