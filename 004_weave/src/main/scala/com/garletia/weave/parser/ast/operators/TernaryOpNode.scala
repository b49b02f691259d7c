/*
 * AST node for an operator taking three operands, each any AST node; it prints as the operator's
 * name via OpNode.
 */
package com.garletia.weave.parser.ast.operators

import com.garletia.weave.grammar.TernaryOpIdentifier
import com.garletia.weave.parser.ast.AstNode

case class TernaryOpNode(opId: TernaryOpIdentifier, first: AstNode, second: AstNode, third: AstNode) extends OpNode {

  /**
   * Operands stay in declared order.
   */
  override def children(): Seq[AstNode] = Seq(first, second, third)
}
