/*
 * Finds the graph node built for a given AST node, if any.
 */
package com.garletia.weave.ts

import com.garletia.weave.parser.ast.AstNode


trait NodeGraph {

  def findNode(astNode: AstNode) : Option[Node]

}
