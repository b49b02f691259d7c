/*
 * AST node holding two reassignable operand nodes, listed left then right as children.
 */
package com.garletia.weave.parser.ast.conditional

import com.garletia.weave.parser.ast.AstNode

case class DefaultNode(var lhs : AstNode, var rhs : AstNode) extends AstNode {
  override def children(): Seq[AstNode] = Seq(lhs, rhs)
}
