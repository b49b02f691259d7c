/*
 * Builds a boolean-valued expression node that tests whether two value nodes are similar, and
 * exposes both operands as a pair through Product2.
 */
package com.garletia.weave.engine.ast.equality

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.BooleanValue

class SimilarOpNode(val lhs:ValueNode , rhs:ValueNode) extends ValueNode with BooleanValue with Product2[ValueNode, ValueNode] {
  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs

  /**
   * Gets the result from the left node's isSimilarTo, given the right node, with the implicit
   * evaluation context in scope.
   */
  override def evaluate(implicit ctx: EvaluationContext): Boolean = lhs isSimilarTo rhs
}

object SimilarOpNode {
  implicit def apply(lhs:ValueNode, rhs:ValueNode): SimilarOpNode = new SimilarOpNode(lhs, rhs)
}
