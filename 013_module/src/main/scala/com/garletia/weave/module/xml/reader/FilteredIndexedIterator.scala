/*
 * Lazily walks location-cache positions from firstLcIndex to lastLcIndex and yields only the
 * key-value pairs whose key matches keyToSearch. Each position first gets a cheap test of the
 * token's stored hash and key length, then the subclass builds the pair for a full qualified-name
 * match. hasNext holds one found pair until next hands it out.
 */
package com.garletia.weave.module.xml.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.{KeyValuePair, QualifiedName}
import com.garletia.weave.model.values.Value
import com.garletia.weave.module.reader.ILongArray
import com.garletia.weave.module.xml.reader.TokenHelpers._

abstract class FilteredIndexedIterator(keyToSearch : Value[QualifiedName],
                                       tokens: TokenArray,
                                       locationCache: ILongArray,
                                       firstLcIndex : Long,
                                       lastLcIndex : Long
                                      )(implicit ctx: EvaluationContext) extends Iterator[KeyValuePair] {

  /**
   * Starts one below firstLcIndex because fAdvance increments before each check.
   */
  private var fCurrentLcIndex = firstLcIndex - 1
  private var nextValue: KeyValuePair = _
  private var nextValueDefined = false

  def getTokenIndex(lCEntry : LCEntry) : Int
  def getTokenHash(token : Array[Long]) : Int
  def getKeyLength(token : Array[Long]) : Long
  def getKvpValue(index : Long) : KeyValuePair
  def hashCodeCalculator : String => Int

  def matchesPreCheck(index : Long) : Boolean = {
    val entry = locationCache(index)
    val tokenIndex = getTokenIndex(entry)
    val token = tokens(tokenIndex)
    val qualifiedName : QualifiedName = keyToSearch.evaluate
    val localName : String = qualifiedName.name
    val nameHashCode = hashCodeCalculator(localName)
    // A hash and length match only admits a candidate; setValueOnSuccess still confirms the full
    // name.
    val matches = getTokenHash(token) == nameHashCode && getKeyLength(token) == localName.length
    matches
  }

  def setValueOnSuccess(index : Long) : Boolean = {
    // nextValue is overwritten even on failure; only nextValueDefined marks it usable.
    nextValue = getKvpValue(index)
    val value : Value[QualifiedName] = nextValue._1
    val success = keyToSearch.evaluate.matches(value.evaluate)
    if (success) {
      nextValueDefined = true
    }
    success
  }

  override def hasNext: Boolean = {
    if(!nextValueDefined) {
      while(true) {
        // lastLcIndex is inclusive: with first 5 and last 6, positions 5 and 6 are both checked.
        if(fCurrentLcIndex >= lastLcIndex) return false
        fAdvance()

        if(matchesPreCheck(fCurrentLcIndex) && setValueOnSuccess(fCurrentLcIndex))
          return true
      }
    }
    true
  }

  override def next(): KeyValuePair =
    // When exhausted, Iterator.empty.next() throws NoSuchElementException.
    if(hasNext) {
      nextValueDefined = false
      nextValue
    }
    else Iterator.empty.next()

  def fAdvance(): Long = {
    fCurrentLcIndex+=1
    fCurrentLcIndex
  }

}
