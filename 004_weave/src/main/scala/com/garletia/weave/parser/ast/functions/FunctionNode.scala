package com.garletia.weave.parser.ast.functions

import com.garletia.weave.parser.ast.types.WeaveTypeNode
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.ast.{AstNode, ContainerAstNode}

/**
 * A function literal: its parameters, its body and the declared return type, if any.
 */
case class FunctionNode(params: FunctionParameters, body: AstNode, returnType: Option[WeaveTypeNode] = None) extends AstNode

case class FunctionParameters(paramList: Seq[FunctionParameter]) extends ContainerAstNode

case class FunctionParameter(variable: NameIdentifier, defaultValue: Option[AstNode] = None, wtype: Option[WeaveTypeNode] = None) extends AstNode
