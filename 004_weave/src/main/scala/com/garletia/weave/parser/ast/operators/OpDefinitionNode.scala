/*
 * Holds an operator definition as a mutable AST node: name, parameters, declared return type and
 * body expression.
 */
package com.garletia.weave.parser.ast.operators

import com.garletia.weave.parser.ast.types.WeaveTypeNode
import com.garletia.weave.parser.ast.AstNode

case class OpDefinitionNode(var name :String,
                           var parameters:OperatorsParametersNode,
                           var returnType:WeaveTypeNode,
                           var expr:AstNode) extends AstNode{
  /**
   * The String name is not a node, so traversal skips it; children come in order parameters,
   * return type, body.
   */
  override def children(): Seq[AstNode] = Seq(parameters, returnType, expr)
}
