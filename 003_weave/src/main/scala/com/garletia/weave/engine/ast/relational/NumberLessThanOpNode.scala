/*
 * Numeric less-than: both results are cast to spire's Number and compared with its ordering; the
 * two coercing variants inherit this after converting one side.
 */
package com.garletia.weave.engine.ast.relational


import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import spire.math.Number

class NumberLessThanOpNode(lhs: ValueNode, rhs: ValueNode) extends LessThanOpNode(lhs, rhs) {

  override def evaluate(ctx: EvaluationContext): Boolean = lhs.evaluate(ctx).asInstanceOf[Number] < rhs.evaluate(ctx).asInstanceOf[Number]
}
