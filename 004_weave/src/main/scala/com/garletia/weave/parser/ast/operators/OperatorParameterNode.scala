/*
 * Mutable AST node pairing an operator parameter's identifier with its declared type.
 */
package com.garletia.weave.parser.ast.operators

import com.garletia.weave.parser.ast.types.WeaveTypeNode
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.ast.AstNode

case class OperatorParameterNode(var name:NameIdentifier,var weaveType:WeaveTypeNode) extends AstNode{
  /**
   * Only the type is returned, so traversal skips the identifier.
   */
  override def children(): Seq[AstNode] = Seq(weaveType)
}
