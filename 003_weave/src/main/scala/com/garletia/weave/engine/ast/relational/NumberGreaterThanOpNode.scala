/*
 * Numeric greater-than on spire Numbers, which compares by value, for example 2.5 > 2 is true.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import spire.math.Number

class NumberGreaterThanOpNode(lhs: ValueNode, rhs: ValueNode) extends GreaterThanOpNode(lhs, rhs) {
  override def evaluate(ctx: EvaluationContext): Boolean = {
    lhs.evaluate(ctx).asInstanceOf[Number] > rhs.evaluate(ctx).asInstanceOf[Number]
  }
}
