/*
 * Compares two zoned date-times by instant first, then local date-time and zone, so equal instants
 * in different zones can still compare greater.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.chrono.ChronoZonedDateTime

class DateTimeGreaterThanOpNode(lhs: ValueNode, rhs: ValueNode) extends GreaterThanOpNode(lhs, rhs) {
  override def evaluate(ctx: EvaluationContext): Boolean = {
    lhs.evaluate(ctx).asInstanceOf[ChronoZonedDateTime[_]].compareTo(rhs.evaluate(ctx).asInstanceOf[ChronoZonedDateTime[_]]) > 0
  }
}
