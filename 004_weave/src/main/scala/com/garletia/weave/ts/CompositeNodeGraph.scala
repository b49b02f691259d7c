/*
 * Searches several graphs in order and returns the node found by the first graph that knows the
 * AST node.
 */
package com.garletia.weave.ts

import com.garletia.weave.parser.ast.AstNode

case class CompositeNodeGraph(elements : Seq[NodeGraph]) extends NodeGraph {
  override def findNode(astNode: AstNode): Option[Node] = elements.collectFirst{case x if x.findNode(astNode).isDefined => x.findNode(astNode).get}
}
