/*
 * Less-or-equal on zoned date-times via compareTo, which orders by instant first: on one day
 * 12:00+01:00 (11:00 UTC) precedes 11:30Z, giving true.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.chrono.ChronoZonedDateTime

class DateTimeLessOrEqualThanOpNode(lhs : ValueNode, rhs : ValueNode) extends LessOrEqualThanOpNode(lhs, rhs) {
  override def evaluate(ctx : EvaluationContext): Boolean =
    lhs.evaluate(ctx).asInstanceOf[ChronoZonedDateTime[_]].compareTo(rhs.evaluate(ctx).asInstanceOf[ChronoZonedDateTime[_]]) <= 0
}
