/*
 * Presents a fixed map of named values as an object: each evaluate builds a fresh sequence that
 * walks the map's entries as key/value pairs, while key lookups read the map directly.
 */
package com.garletia.weave.mule.value

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.{ArraySeq, KeyValuePair, ObjectSeq, QualifiedName}
import com.garletia.weave.model.values._
import com.garletia.weave.parser.location.Location

class MessageCollectionObjectValue(override val location: Location, private[this] val properties: Map[String, Value[_]]) extends ObjectValue {

  override def evaluate(implicit ctx: EvaluationContext): ObjectSeq = {
    // A new sequence per call gives each evaluation its own iterator, because next consumes the
    // one it holds.
    new MapObjectSeq
  }

  // Exposes the properties map as a lazily iterated sequence of key/value pairs
  class MapObjectSeq extends ObjectSeq {

    val it: Iterator[(String, Value[_])] = properties.iterator

    override def hasNext: Boolean = it.hasNext

    override def next(): KeyValuePairValue = {
      val (keyName: String, value: Value[_]) = it.next()
      KeyValuePairValue(KeyValuePair(KeyValue(keyName), value))
    }

    override def valueOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[Value[_]] = {
      // Only the evaluated name is matched, and the lookup neither moves nor depends on the
      // iterator.
      val keyName: String = key.evaluate.name
      properties.get(keyName)
    }

    override def allValuesOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[ArraySeq] = {
      valueOf(key) match {
        case Some(value) =>
          // Map keys are unique, so this array holds at most one value.
          Some(ArraySeq(Seq(value)))
        case None => None
      }
    }

    override def attributesOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[AttributesValue] = None
  }

}
