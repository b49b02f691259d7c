/*
 * Literal AST node that holds a fixed LocalDateTime; evaluation returns it unchanged and ignores
 * the context.
 */
package com.garletia.weave.engine.ast.literals

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{LocalDateTimeValue, Value}
import org.threeten.bp.LocalDateTime

class LocalDateTimeNode(v :LocalDateTime) extends ValueNode with LocalDateTimeValue{

  override def evaluate(implicit ctx: EvaluationContext) : T = v

  /**
   * The node itself is a LocalDateTimeValue, so it serves as its own materialized Value.
   */
  override def materialize(implicit ctx: EvaluationContext) : Value = this
}
