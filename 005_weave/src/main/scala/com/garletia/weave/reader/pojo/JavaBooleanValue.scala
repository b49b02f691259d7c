package com.garletia.weave.reader.pojo

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.values.{BooleanValue, SchemaValue}

class JavaBooleanValue(val v: Boolean, override val locationString: () => String) extends BooleanValue with JavaValue[Boolean] {
  override def evaluate(implicit ctx: EvaluationContext): Boolean = v

  /**
   * Always reports the primitive boolean class, not java.lang.Boolean.
   */
  override def schema(ctx: EvaluationContext): Option[SchemaValue] = Some(new JavaSchema(classOf[Boolean]))

  override def underlying: Any = v
}
