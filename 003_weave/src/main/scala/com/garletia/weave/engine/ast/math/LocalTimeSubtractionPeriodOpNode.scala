/*
 * Subtracting a period from a local time gives another local time that keeps the time operand's
 * attributes.
 */
package com.garletia.weave.engine.ast.math

import org.threeten.bp.LocalTime

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values._

class LocalTimeSubtractionPeriodOpNode(lhs: ValueNode, rhs: ValueNode) extends SubtractionOpNode(lhs, rhs) with LocalTimeValue {
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes

  /**
   * A Duration wraps around midnight here: 01:00 minus PT2H gives 23:00, and no day is carried
   * anywhere.
   */
  override def evaluate(implicit ctx: EvaluationContext): LocalTime = lhs.evaluate.minus(rhs.evaluate)
}
