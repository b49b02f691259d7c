/*
 * Presents a Java map as an object value whose entries are read lazily as key-value pairs. Each
 * call to evaluate builds a fresh sequence over the map's entry set. Every entry value is wrapped
 * through JavaValue with a location made from the parent location plus the key name. Lookups by
 * key go straight to the map rather than scanning the entries.
 */
package com.garletia.weave.module.pojo.reader

import java.util
import java.util.Map.Entry

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure._
import com.garletia.weave.model.values._

class JavaMapObjectValue(javaMap: util.Map[Any, Any], val locationString: () => String) extends ObjectValue with JavaValue[ObjectSeq] {

  override def evaluate(implicit ctx: EvaluationContext): T = new JavaMapObjectSeq

  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = Some(new JavaSchema(javaMap.getClass))

  override def underlying(): Any = javaMap

  def getValue(keyName: String, entryValue: Any): Value[_] = {
    JavaValue(entryValue, JavaLocation.propertyAccess(locationString, keyName))
  }

  class JavaMapObjectSeq extends ObjectSeq {

    /**
     * The iterator is made once per sequence, so each sequence can be walked only once.
     */
    val it = javaMap.entrySet().iterator()

    override def hasNext: Boolean = it.hasNext

    override def next(): KeyValuePairValue = {
      val entry: Entry[Any, Any] = it.next()
      val keyName = entry.getKey.toString
      val entryValue: Any = entry.getValue
      val value = getValue(keyName, entryValue)
      KeyValuePairValue(KeyValuePair(KeyValue(keyName), value))
    }

    override def valueOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[Value[_]] = {
      val keyName = key.evaluate.name
      // The lookup uses the String name, so a non-String key never matches here even though
      // iteration shows its toString; a key mapped to null counts as absent.
      val value = javaMap.get(keyName)
      if (value == null) {
        None
      } else {
        Some(getValue(keyName,value))
      }
    }

    override protected def filter(key: Value[QualifiedName])(implicit ctx: EvaluationContext): ObjectSeq = {
      val selectedValue = valueOf(key)
      if (selectedValue.isDefined) {
        // The caller's key is reused, so the result holds at most one pair.
        ObjectSeq(Seq(KeyValuePairValue(KeyValuePair(key, selectedValue.get))))
      } else {
        ObjectSeq.empty
      }
    }

    override def allValuesOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[ArraySeq] = {
      valueOf(key) match {
        // Map keys are unique, so the array never holds more than one value.
        case Some(value) => Some(ArraySeq(Seq(value)))
        case _ => None
      }
    }

    override def attributesOf(key: Value[QualifiedName])(implicit ctx: EvaluationContext): Option[AttributesValue] = None
  }

}

object JavaMapObjectValue {
  /**
   * The cast is unchecked because generics are erased at runtime.
   */
  def apply(javaMap: util.Map[_, _])(implicit loc: () => String): JavaMapObjectValue = new JavaMapObjectValue(javaMap.asInstanceOf[util.Map[Any, Any]], loc)
}
