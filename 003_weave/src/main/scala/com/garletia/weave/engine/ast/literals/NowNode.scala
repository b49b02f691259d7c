package com.garletia.weave.engine.ast.literals

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.DateTimeValue
import org.threeten.bp.ZonedDateTime

/**
 * ZonedDateTime.now() takes the JVM default time zone, so results depend on host settings.
 */
class NowNode() extends ValueNode with DateTimeValue {
  // Yields the current date and time each time it is evaluated
  override def evaluate(ctx: EvaluationContext): ZonedDateTime = ZonedDateTime.now()
}
