/*
 * Less-than between offset times: both results are cast to OffsetTime, and compareTo orders them
 * by their UTC-equivalent instant, breaking ties by local time.
 */
package com.garletia.weave.engine.ast.relational


import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp._

class TimeLessThanOpNode(lhs: ValueNode, rhs: ValueNode) extends LessThanOpNode(lhs, rhs) {

  override def evaluate(ctx: EvaluationContext): Boolean = lhs.evaluate(ctx).asInstanceOf[OffsetTime].compareTo(rhs.evaluate(ctx).asInstanceOf[OffsetTime]) < 0
}
