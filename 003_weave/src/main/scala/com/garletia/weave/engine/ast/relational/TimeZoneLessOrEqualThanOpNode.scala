/*
 * Less-or-equal on zone offsets, whose compareTo sorts larger offsets first: +02:00 <= +01:00
 * yields true, and -05:00 <= 00:00 yields false.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.ZoneOffset

class TimeZoneLessOrEqualThanOpNode(lhs : ValueNode, rhs : ValueNode) extends LessOrEqualThanOpNode(lhs, rhs) {
  override def evaluate(ctx : EvaluationContext): Boolean =
    lhs.evaluate(ctx).asInstanceOf[ZoneOffset].compareTo(rhs.evaluate(ctx).asInstanceOf[ZoneOffset]) <= 0
}
