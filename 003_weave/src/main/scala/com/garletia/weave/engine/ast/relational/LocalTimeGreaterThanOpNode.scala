/*
 * Compares two times of day with no offset, so 23:59 is greater than 00:01 even when meant for
 * different days.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.LocalTime

class LocalTimeGreaterThanOpNode(lhs: ValueNode, rhs: ValueNode) extends GreaterThanOpNode(lhs, rhs) {
  override def evaluate(ctx: EvaluationContext): Boolean = {
    lhs.evaluate(ctx).asInstanceOf[LocalTime].compareTo(rhs.evaluate(ctx).asInstanceOf[LocalTime]) > 0
  }
}
