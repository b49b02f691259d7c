/*
 * Adds a TemporalAmount to an OffsetTime. The time wraps around midnight and the offset stays the
 * same. Attributes are taken from the left operand, which is the time even for subclasses that
 * swap operands.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.{AttributesValue, TimeValue}
import org.threeten.bp.OffsetTime
import org.threeten.bp.temporal.TemporalAmount

class TimeAdditionPeriodOpNode(lhs: ValueNode, rhs: ValueNode) extends AdditionOpNode(lhs, rhs) with TimeValue {
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = lhs.attributes(ctx)

  override def evaluate(implicit ctx: EvaluationContext): OffsetTime = lhs.evaluate.asInstanceOf[OffsetTime].plus(rhs.evaluate.asInstanceOf[TemporalAmount])
}
