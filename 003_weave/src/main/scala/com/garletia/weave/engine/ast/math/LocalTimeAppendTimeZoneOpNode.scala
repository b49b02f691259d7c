/*
 * Attaches a fixed offset to a local time, giving an offset time: 10:30 with +02:00 gives
 * 10:30+02:00. The zone operand must evaluate to a ZoneOffset for the cast to succeed.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.values.TimeValue
import org.threeten.bp.{LocalTime, OffsetTime, ZoneOffset}

class LocalTimeAppendTimeZoneOpNode(lhs: ValueNode, rhs: ValueNode) extends AppendOpNode(lhs, rhs) with TimeValue {
  override def evaluate(implicit ctx: EvaluationContext): OffsetTime = {
    lhs.evaluate.asInstanceOf[LocalTime].atOffset(rhs.evaluate.asInstanceOf[ZoneOffset])
  }
}
