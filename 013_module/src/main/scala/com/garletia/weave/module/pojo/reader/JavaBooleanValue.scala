/*
 * Wraps a Scala Boolean as a boolean value that evaluates to, and exposes, that same flag along
 * with a lazily supplied location string.
 */
package com.garletia.weave.module.pojo.reader

import com.garletia.weave.model.EvaluationContext
import com.garletia.weave.model.values.{BooleanValue, SchemaValue}

class JavaBooleanValue(val v: Boolean, override val locationString: () => String) extends BooleanValue with JavaValue[Boolean] {
  override def evaluate(implicit ctx: EvaluationContext): Boolean = v

  /**
   * The schema comes from the Boolean class itself, not from the instance.
   */
  override def schema(implicit ctx: EvaluationContext): Option[SchemaValue] = Some(new JavaSchema(classOf[Boolean]))

  override def underlying: Any = v
}

object JavaBooleanValue {
  def apply(v: Boolean)(implicit loc: () => String): JavaBooleanValue = new JavaBooleanValue(v, loc)
}
