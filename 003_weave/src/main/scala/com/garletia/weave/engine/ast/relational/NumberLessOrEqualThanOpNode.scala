/*
 * Less-or-equal on two spire Numbers; the Any and String variants subclass it and coerce one
 * operand first, as non-Number values fail the cast.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import spire.math.Number

class NumberLessOrEqualThanOpNode(lhs : ValueNode, rhs : ValueNode) extends LessOrEqualThanOpNode(lhs, rhs) {
  override def evaluate(ctx : EvaluationContext): Boolean = lhs.evaluate(ctx).asInstanceOf[Number] <= rhs.evaluate(ctx).asInstanceOf[Number]
}
