package com.garletia.weave.parser.ast.operators

import com.garletia.weave.grammar.UnaryOpIdentifier
import com.garletia.weave.parser.ast.AstNode

case class UnaryOpNode(opId: UnaryOpIdentifier, rhs: AstNode) extends OpNode {
  /**
   * Always exactly one element, the rhs.
   */
  override def children(): Seq[AstNode] = Seq(rhs)
}
