/*
 * Date-time literal node: it is both an AST node and a DateTimeValue, holding a fixed
 * ZonedDateTime that ignores the context.
 */
package com.garletia.weave.engine.ast.literals

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{DateTimeValue, Value}
import org.threeten.bp.ZonedDateTime

class DateTimeNode(v: ZonedDateTime) extends ValueNode with DateTimeValue {
  override def evaluate(implicit ctx: EvaluationContext): T = v

  /**
   * Returning this works because the node is already a value, so nothing is copied.
   */
  override def materialize(implicit ctx: EvaluationContext): Value = this
}
