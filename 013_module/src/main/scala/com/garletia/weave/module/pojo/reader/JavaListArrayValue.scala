/*
 * Wraps a Java collection as an array value whose elements are turned into Java values lazily,
 * each carrying this array's location plus its index; the schema comes from the collection's
 * runtime class.
 */
package com.garletia.weave.module.pojo.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.{ArrayValue, SchemaValue}

import scala.collection.JavaConversions.collectionAsScalaIterable

class JavaListArrayValue(list: java.util.Collection[_], override val locationString : () => String) extends ArrayValue with JavaValue[ArraySeq] {

  lazy val items : Stream[JavaValue[_]] = {
    // position of the current element, used to build its location string
    var index = -1
    list.toStream.map { item =>
      // The stream keeps mapped elements, so each is mapped once, in iteration order, and indexes
      // run 0, 1, 2.
      index+=1
      JavaValue(item, JavaLocation.indexAccess(this.locationString, index))
    }
  }

  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = ArraySeq(items)

  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = Some(new JavaSchema(list.getClass))

  override def underlying(): Any = list
}

object JavaListArrayValue {
  def apply(list: java.util.Collection[_])(implicit loc: () => String): JavaListArrayValue = new JavaListArrayValue(list, loc)
}
