/*
 * Less-than between local dates: the left result is cast to LocalDate and the right to
 * ChronoLocalDate, and compareTo orders them on the calendar, so a negative result means an
 * earlier date.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp._
import org.threeten.bp.chrono.ChronoLocalDate

class LocalDateLessThanOpNode(lhs: ValueNode, rhs: ValueNode) extends LessThanOpNode(lhs, rhs) {

  override def evaluate(ctx: EvaluationContext): Boolean = lhs.evaluate(ctx).asInstanceOf[LocalDate].compareTo(rhs.evaluate(ctx).asInstanceOf[ChronoLocalDate]) < 0
}
