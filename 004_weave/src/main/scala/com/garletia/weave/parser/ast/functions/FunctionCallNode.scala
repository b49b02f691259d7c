/*
 * Tree nodes for a function call: the called expression and its argument expressions.
 */
package com.garletia.weave.parser.ast.functions

import com.garletia.weave.parser.ast.{AstNode, ContainerAstNode}

case class FunctionCallNode(function: AstNode, args: FunctionCallParametersNode) extends AstNode

case class FunctionCallParametersNode(args: Seq[AstNode]) extends ContainerAstNode
