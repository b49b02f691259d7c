/*
 * Adds two numbers with spire's Number addition. Each operand is cast to Number after evaluation,
 * and a non-number throws ClassCastException.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.NumberValue
import spire.math.Number

class NumberAdditionOpNode(lhs: ValueNode, rhs: ValueNode) extends AdditionOpNode(lhs, rhs) with NumberValue {
  override def evaluate(implicit ctx: EvaluationContext): Number = lhs.evaluate.asInstanceOf[Number] + rhs.evaluate.asInstanceOf[Number]
}
