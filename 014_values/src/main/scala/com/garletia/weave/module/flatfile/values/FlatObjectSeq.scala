/*
 * Presents a Java map as an object sequence of key-value pairs: next walks the map's entries
 * through one shared iterator, wrapping each value with FlatValue at a child location named by its
 * key, while the lookup methods query the map directly by the key's evaluated name and leave the
 * iterator untouched. Since a map holds each key at most once, lookups find zero or one value.
 */
package com.garletia.weave.module.flatfile.values

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.{ArraySeq, ObjectSeq, QualifiedName}
import com.garletia.weave.model.values.{AttributesValue, KeyValuePairValue, Value}

class FlatObjectSeq(loc : FlatLocation, baseMap : java.util.Map[String, _]) extends ObjectSeq {

  /**
   * Created once with the object, so the pairs can be walked only a single time.
   */
  val it = baseMap.entrySet().iterator()

  override def hasNext: Boolean = {
    it.hasNext
  }

  override def next(): KeyValuePairValue = {
    val kv = it.next()
    val keyName = kv.getKey
    val value = FlatValue(kv.getValue, loc.child(keyName))
    val key = new FlatKeyValue(keyName, value)
    new FlatKeyValuePairValue(key, value)
  }

  override def contains(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Boolean = {
    baseMap.containsKey(key.evaluate.name)
  }

  override def allValuesOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[ArraySeq] = {
    val keyName = key.evaluate.name
    if(baseMap.containsKey(keyName)) {
      // Single-element sequence holding the value stored under the key
      Some(new ArraySeq {

        // Cleared by the first next, so hasNext turns false after one element.
        private var first = true

        override def hasNext: Boolean = first

        override def next(): Value[_] = {
          first = false
          FlatValue(baseMap.get(keyName), loc.child(keyName))
        }
      })
    } else {
      None
    }
  }

  override def valueOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[Value[_]] = {
    val keyName = key.evaluate.name
    if(baseMap.containsKey(keyName))
      Some(FlatValue(baseMap.get(keyName), loc.child(keyName)))
    else
      None
  }

  override def attributesOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[AttributesValue] = None

  /**
   * A present key yields 1 and an absent key 0.
   */
  override def countOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Int = if(baseMap.containsKey(key.evaluate.name)) 1 else 0
}
