/*
 * Adds a TemporalAmount to a LocalTime, and the result wraps around midnight: 23:30 plus one hour
 * gives 00:30, with no day carried over. Attributes come from the time operand on the left.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{AttributesValue, LocalTimeValue}
import org.threeten.bp.LocalTime
import org.threeten.bp.temporal.TemporalAmount

class LocalTimeAdditionPeriodOpNode(lhs: ValueNode, rhs: ValueNode) extends AdditionOpNode(lhs, rhs) with LocalTimeValue {
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes(ctx)

  override def evaluate(implicit ctx: EvaluationContext): LocalTime = lhs.evaluate.asInstanceOf[LocalTime].plus(rhs.evaluate.asInstanceOf[TemporalAmount])
}
