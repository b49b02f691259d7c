/*
 * Lazily yields those key-value pairs of an indexed XML object whose key matches k, scanning
 * location-cache entries firstLcIndex through lastLcIndex. Subclasses supply the token lookup,
 * name hash and pair value. hasNext applies a cheap hash check, then a full key comparison, and
 * buffers the first match for next.
 */
package com.garletia.weave.module.xml.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.{ KeyValuePair, ObjectSeq, QualifiedName }
import com.garletia.weave.model.values.{ KeyValuePairValue, Value }
import com.garletia.weave.module.IndexedReaderToken
import com.garletia.weave.module.reader.ILongArray
import com.garletia.weave.module.xml.reader.TokenHelpers.LCEntry

abstract class FilteredIndexedObjectSeq[Token <: IndexedReaderToken](k: Value[QualifiedName], tokens: TokenArray[Token], locationCache: ILongArray, firstLcIndex: Long, lastLcIndex: Long)(implicit ctx: EvaluationContext) extends ObjectSeq {

  /**
   * Starts one before firstLcIndex so the first fAdvance lands on it; with 5 and 7, entries 5, 6
   * and 7 are examined.
   */
  private var fCurrentLcIndex: Long = firstLcIndex - 1

  private var nextValue: Value[KeyValuePair] = _
  private var nextValueDefined: Boolean = false

  def getTokenIndex(lCEntry: LCEntry): Int

  def getTokenHash(token: Token): Int

  def getKeyLength(token: Token): Long

  def getKvpValue(index: Long): KeyValuePairValue

  def hashCodeCalculator: String => Int

  // Cheap check: compares the token's name hash against the hash of the searched local name
  def matchesPreCheck(index: Long): Boolean = {
    val lcEntry = locationCache(index)
    val tokenIndex = getTokenIndex(lcEntry)
    val token = tokens(tokenIndex)
    val qualifiedName = k.evaluate
    val localName = qualifiedName.name
    val nameHashCode = hashCodeCalculator(localName)
    val matches = getTokenHash(token) == nameHashCode
    return matches
  }

  def setValueOnSuccess(index: Long): Boolean = {
    nextValue = getKvpValue(index)
    // Hashes can collide, so the key is confirmed with isSimilarTo; nextValue is overwritten on
    // failure but only flagged ready on success.
    val success = k.isSimilarTo(nextValue.evaluate._1)
    if (success) nextValueDefined = true
    success
  }

  override def hasNext: Boolean = {
    if (!nextValueDefined) {

      while (true) {

        // Checked before advancing, so repeated calls after exhaustion keep returning false.
        if (fCurrentLcIndex >= lastLcIndex) return false

        fAdvance()
        if (matchesPreCheck(fCurrentLcIndex) && setValueOnSuccess(fCurrentLcIndex)) return true
      }
      false

    } else true
  }
  override def next(): Value[KeyValuePair] = {

    if (hasNext) {
      nextValueDefined = false
      nextValue
    } else {
      // Throws the empty iterator's NoSuchElementException.
      Iterator.empty.next()
    }

  }

  def fAdvance(): Long = {
    fCurrentLcIndex += 1
    fCurrentLcIndex
  }

}
