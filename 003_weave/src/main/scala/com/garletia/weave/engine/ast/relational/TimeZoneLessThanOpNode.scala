/*
 * Less-than between zone offsets: both results are cast to ZoneOffset, whose compareTo sorts
 * offsets in descending order, so +02:00 < +01:00 is true.
 */
package com.garletia.weave.engine.ast.relational


import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp._

class TimeZoneLessThanOpNode(lhs: ValueNode, rhs: ValueNode) extends LessThanOpNode(lhs, rhs) {

  override def evaluate(ctx: EvaluationContext): Boolean = lhs.evaluate(ctx).asInstanceOf[ZoneOffset].compareTo(rhs.evaluate(ctx).asInstanceOf[ZoneOffset]) < 0
}
