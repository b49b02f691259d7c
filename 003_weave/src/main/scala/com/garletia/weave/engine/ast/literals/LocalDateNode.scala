/*
 * Literal AST node that holds a fixed LocalDate; evaluation returns that date and ignores the
 * context.
 */
package com.garletia.weave.engine.ast.literals

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{LocalDateValue, Value}
import org.threeten.bp.LocalDate

class LocalDateNode(v : LocalDate) extends ValueNode with LocalDateValue {

  override def evaluate(implicit ctx: EvaluationContext): T = v

  /**
   * The node is already a Value, so materializing returns it without evaluating.
   */
  override def materialize(implicit ctx: EvaluationContext): Value = this
}
