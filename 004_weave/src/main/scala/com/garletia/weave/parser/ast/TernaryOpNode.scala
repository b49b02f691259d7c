package com.garletia.weave.parser.ast

import com.garletia.weave.grammar.TernaryOpIdentifier

case class TernaryOpNode(opId: TernaryOpIdentifier, first: ValueNode, second: ValueNode, third: ValueNode)
  extends BaseAstNode with OpNode with Product3[ValueNode, ValueNode, ValueNode] {

  override def _1: ValueNode = first

  override def _2: ValueNode = second

  override def _3: ValueNode = third

  /**
   * Operands stay in declared order, so nodes(i) matches the Product accessor at position i+1.
   */
  override val nodes: Seq[ValueNode] = Seq(first, second, third)
}
