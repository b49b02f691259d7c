/*
 * Literal tree node holding a fixed offset time that also acts as its own value.
 */
package com.garletia.weave.engine.ast.literals

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{TimeValue, Value}
import org.threeten.bp.OffsetTime

class TimeNode(v: OffsetTime) extends ValueNode with TimeValue {
  override def evaluate(implicit ctx: EvaluationContext): T = v

  /**
   * Already a time value, so it returns itself.
   */
  override def materialize(implicit ctx: EvaluationContext): Value = this
}
