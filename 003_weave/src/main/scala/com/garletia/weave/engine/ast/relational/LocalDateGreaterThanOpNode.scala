/*
 * Compares calendar dates; the right operand only needs to be a ChronoLocalDate, and LocalDate's
 * compareTo orders by position on the timeline, then by chronology.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.LocalDate
import org.threeten.bp.chrono.ChronoLocalDate

class LocalDateGreaterThanOpNode(lhs: ValueNode, rhs: ValueNode) extends GreaterThanOpNode(lhs, rhs) {
  override def evaluate(ctx: EvaluationContext): Boolean = {
    lhs.evaluate(ctx).asInstanceOf[LocalDate].compareTo(rhs.evaluate(ctx).asInstanceOf[ChronoLocalDate]) > 0
  }
}
