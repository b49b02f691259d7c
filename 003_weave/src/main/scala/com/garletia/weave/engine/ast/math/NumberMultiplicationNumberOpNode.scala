/*
 * Multiplies two numeric operands by evaluating each one and taking the product of their spire
 * Number results.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.NumberValue

class NumberMultiplicationNumberOpNode(lhs: ValueNode, rhs: ValueNode) extends MultiplicationOpNode(lhs,rhs) with NumberValue {

  override def valueType(implicit ctx: EvaluationContext): Type = super.valueType

  /**
   * The left operand is evaluated before the right; for example, operands 3 and 4 give 12.
   */
  override def evaluate(implicit ctx: EvaluationContext): spire.math.Number = {
    lhs.evaluate * rhs.evaluate
  }
}
