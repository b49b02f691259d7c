/*
 * Literal tree node holding a fixed zone offset; evaluation ignores the context and returns it
 * unchanged.
 */
package com.garletia.weave.engine.ast.literals

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{TimeZoneValue, Value}
import org.threeten.bp.ZoneOffset

class TimeZoneNode(v: ZoneOffset) extends ValueNode with TimeZoneValue {
  override def evaluate(implicit ctx: EvaluationContext): T = v

  /**
   * Mixes in the zone value, so it returns itself.
   */
  override def materialize(implicit ctx: EvaluationContext): Value = this
}
