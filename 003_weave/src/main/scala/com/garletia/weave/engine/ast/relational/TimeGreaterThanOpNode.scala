/*
 * Compares offset times by their UTC-equivalent instant first, so 10:00+02:00 is not greater than
 * 09:00+01:00, both being 08:00 UTC.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.OffsetTime

class TimeGreaterThanOpNode(lhs: ValueNode, rhs: ValueNode) extends GreaterThanOpNode(lhs, rhs) {
  override def evaluate(ctx: EvaluationContext): Boolean = {
    lhs.evaluate(ctx).asInstanceOf[OffsetTime].compareTo(rhs.evaluate(ctx).asInstanceOf[OffsetTime]) > 0
  }
}
