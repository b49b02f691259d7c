/*
 * Wraps an already-built list of XML key-value pairs as an object value. Each evaluate call builds
 * a new XmlObjectSeq over that list, which serves both one-pass iteration and lookup by qualified
 * name; materialize returns this instance, since the pairs are held in memory.
 */
package com.garletia.weave.reader.xml

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.capabilities.EmptyLocationCapable
import com.garletia.weave.model.structure.{KeyValuePair, ObjectSeq, QualifiedName}
import com.garletia.weave.model.values.{ObjectValue, Value}

class InMemoryXmlObjectValue(val keyValuePairValues: Seq[Value[KeyValuePair]]) extends ObjectValue with EmptyLocationCapable {
  /**
   * A new seq per call gives each caller its own iterator, so one walk never drains another.
   */
  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = new XmlObjectSeq(keyValuePairValues)

  class XmlObjectSeq(val keyValuePairValues: Seq[Value[KeyValuePair]]) extends ObjectSeq {

    /**
     * Only next advances this iterator; toSeq and keyValueOf read the whole list, whatever has
     * been iterated.
     */
    val iter = keyValuePairValues.toIterator

    override def hasNext: Boolean = iter.hasNext

    override def next(): Value[KeyValuePair] = iter.next()

    override def toSeq: Seq[Value[KeyValuePair]] = keyValuePairValues

    // A namespaced key matches on local name and namespace uri; otherwise only the local name is compared
    override def keyValueOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[KeyValuePair] = {
      val qualifiedName: QualifiedName = key.evaluate
      if (qualifiedName.namespace.isDefined) {
        keyValuePairValues.find(keyvaluepair => {
          val entryQName = keyvaluepair.evaluate._1.evaluate
          // With key {a}x, entry {a}x matches, but plain x does not; with duplicates, the first in
          // list order wins.
          entryQName.namespace.isDefined && entryQName.name == qualifiedName.name && entryQName.namespace.get.uri == qualifiedName.namespace.get.uri
        }) match {
          case Some(keyValuePair) => Some(keyValuePair.evaluate)
          case _ => None
        }
      } else {
        // Here key x matches both plain x and {a}x, again taking the first.
        keyValuePairValues.find((keyvaluepair) => keyvaluepair.evaluate._1.evaluate.name == qualifiedName.name) match {
          case Some(keyValuePair) => Some(keyValuePair.evaluate)
          case _ => None
        }
      }
    }
  }

  override def materialize(implicit ctx: EvaluationContext): ObjectValue = this
}
