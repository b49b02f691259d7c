/*
 * Less-than between local times: both results are cast to LocalTime and compareTo orders them by
 * time of day, so 09:30 < 10:00 holds and midnight sorts before every other time.
 */
package com.garletia.weave.engine.ast.relational


import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp._

class LocalTimeLessThanOpNode(lhs: ValueNode, rhs: ValueNode) extends LessThanOpNode(lhs, rhs) {

  override def evaluate(ctx: EvaluationContext): Boolean = lhs.evaluate(ctx).asInstanceOf[LocalTime].compareTo(rhs.evaluate(ctx).asInstanceOf[LocalTime]) < 0
}
