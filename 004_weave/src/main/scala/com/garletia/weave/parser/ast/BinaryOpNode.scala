package com.garletia.weave.parser.ast

import com.garletia.weave.grammar.BinaryOpIdentifier

case class BinaryOpNode(opId: BinaryOpIdentifier, lhs: ValueNode, rhs: ValueNode) extends BaseAstNode with OpNode with Product2[ValueNode, ValueNode] {
  override def _1: ValueNode = lhs

  override def _2: ValueNode = rhs

  /**
   * Keeps operand order lhs then rhs, matching _1 and _2.
   */
  override val nodes: Seq[ValueNode] = Seq(lhs, rhs)
}
