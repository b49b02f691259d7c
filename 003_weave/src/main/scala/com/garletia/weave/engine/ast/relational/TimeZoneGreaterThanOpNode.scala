/*
 * ZoneOffset's compareTo orders offsets descending, so +09:00 > +10:00 is true and +10:00 > +09:00
 * is false.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import org.threeten.bp.ZoneOffset

class TimeZoneGreaterThanOpNode(lhs: ValueNode, rhs: ValueNode) extends GreaterThanOpNode(lhs, rhs) {
  override def evaluate(ctx: EvaluationContext): Boolean = {
    lhs.evaluate(ctx).asInstanceOf[ZoneOffset].compareTo(rhs.evaluate(ctx).asInstanceOf[ZoneOffset]) > 0
  }
}
