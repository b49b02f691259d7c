/*
 * Evaluates greater-or-equal for two strings using their lexicographic order.
 */
package com.garletia.weave.engine.ast.relational

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode

class StringGreaterOrEqualThanOpNode(lhs : ValueNode,
                                     rhs : ValueNode) extends GreaterOrEqualThanOpNode(lhs, rhs) {

  /**
   * Strings compare character by character on UTF-16 code units, so "b" >= "abc" is true and "Z"
   * >= "a" is false.
   */
  override def evaluate(implicit ctx : EvaluationContext): Boolean = lhs.evaluate.asInstanceOf[String] >= rhs.evaluate.asInstanceOf[String]
}
