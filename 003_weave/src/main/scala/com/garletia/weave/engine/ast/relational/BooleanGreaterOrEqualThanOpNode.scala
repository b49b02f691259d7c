/*
 * Evaluates greater-or-equal for two boolean operands using Scala's Boolean ordering.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode

class BooleanGreaterOrEqualThanOpNode(lhs : ValueNode,
                                      rhs : ValueNode) extends GreaterOrEqualThanOpNode(lhs, rhs) {

  /**
   * False orders below true, so true >= false and true >= true hold, while false >= true does not.
   */
  override def evaluate(implicit ctx : EvaluationContext): Boolean = lhs.evaluate.asInstanceOf[Boolean] >= rhs.evaluate.asInstanceOf[Boolean]
}
