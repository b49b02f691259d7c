package com.garletia.weave.parser.ast

import com.garletia.weave.grammar.UnaryOpIdentifier

case class UnaryOpNode(opId: UnaryOpIdentifier, rhs: ValueNode) extends BaseAstNode with OpNode with Product1[ValueNode] {
  override def _1: ValueNode = rhs

  /**
   * Always exactly one element, the same rhs that _1 returns.
   */
  override val nodes: Seq[ValueNode] = Seq(rhs)
}
