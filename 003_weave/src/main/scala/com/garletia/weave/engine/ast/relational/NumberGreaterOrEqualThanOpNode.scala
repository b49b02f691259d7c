/*
 * Evaluates greater-or-equal for two numbers using spire's Number type, the class that both
 * coercing variants extend.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import spire.math.Number

class NumberGreaterOrEqualThanOpNode(lhs : ValueNode,
                                     rhs : ValueNode) extends GreaterOrEqualThanOpNode(lhs, rhs) {

  /**
   * Both operands must already evaluate to spire Number values, and the comparison uses spire's
   * ordering operators.
   */
  override def evaluate(implicit ctx : EvaluationContext): Boolean = lhs.evaluate.asInstanceOf[Number] >= rhs.evaluate.asInstanceOf[Number]
}
