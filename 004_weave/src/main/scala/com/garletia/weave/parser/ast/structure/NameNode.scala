/*
 * Names a key by an AST node, with an optional namespace node.
 */
package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.AstNode

case class NameNode(var keyName: AstNode, var ns: Option[AstNode] = None) extends AstNode {
  /**
   * The key name comes first, and the namespace is appended only when defined.
   */
  override def children(): Seq[AstNode] = Seq(keyName) ++ ns.map(Seq(_)).getOrElse(Nil)
}
