/*
 * Wraps a java.util.Iterator as an array value. The IteratorArraySeq over it is built only on
 * first evaluate and then reused, so repeated evaluations share one sequence instead of wrapping
 * the iterator again. Schema comes from the iterator's runtime class, and the reported type is
 * JavaTypes.iteratorType.
 */
package com.garletia.weave.module.pojo.reader

import java.util

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.{ArrayValue, SchemaValue}
import com.garletia.weave.module.pojo.writer.JavaTypes

class JavaIteratorArrayValue(iterator: util.Iterator[_], val locationString: () => String) extends ArrayValue with JavaValue[ArraySeq] {
  /**
    * Wraps the iterator lazily, only when the value is first needed.
    */
  lazy val value: IteratorArraySeq = new IteratorArraySeq(iterator, locationString)
  override def evaluate(implicit ctx: EvaluationContext): T = value

  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = Some(new JavaSchema(iterator.getClass))

  override def underlying(): Any = iterator

  override def valueType(implicit ctx: EvaluationContext): Type = {
    JavaTypes.iteratorType
  }
}

object JavaIteratorArrayValue {
  def apply(iterator: util.Iterator[_])(implicit loc: () => String): JavaIteratorArrayValue = new JavaIteratorArrayValue(iterator, loc)
}
