/*
 * Wraps a JVM array as an array value whose elements are wrapped one by one, each located by the
 * array's location plus its index; the schema comes from the array's runtime class.
 */
package com.garletia.weave.module.pojo.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.{ArrayValue, SchemaValue}

class JavaArrayValue(array: Array[_], val locationString: () => String) extends ArrayValue with JavaValue[ArraySeq] {

  val items: Stream[JavaValue[_]] = {
    // Starts at -1 so the first element gets index 0; the memoized stream maps each element once,
    // in order.
    var index = -1
    array.toStream.map((item: Any) => {
      index = index + 1
      JavaValue(item, JavaLocation.indexAccess(locationString, index))
    })
  }

  override def evaluate(implicit ctx: EvaluationContext): T = ArraySeq(items.iterator)

  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = Some(new JavaSchema(array.getClass))

  override def underlying(): Any = array
}

object JavaArrayValue {
  def apply(array: Any)(implicit loc: () => String): JavaArrayValue = new JavaArrayValue(array.asInstanceOf[Array[_]], loc)
}
