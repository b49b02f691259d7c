/*
 * AST node for an operator with two operands; its toString, inherited from OpNode, is the
 * operator's name.
 */
package com.garletia.weave.parser.ast.operators

import com.garletia.weave.grammar.BinaryOpIdentifier
import com.garletia.weave.parser.ast.AstNode

case class BinaryOpNode(opId: BinaryOpIdentifier, lhs: AstNode, rhs: AstNode) extends OpNode {
  /**
   * Keeps operand order lhs then rhs.
   */
  override def children(): Seq[AstNode] = Seq(lhs, rhs)
}
