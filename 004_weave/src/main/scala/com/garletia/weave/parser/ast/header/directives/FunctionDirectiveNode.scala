package com.garletia.weave.parser.ast.header.directives

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.variables.NameIdentifier

/**
  * %function name(params) body; literal is a FunctionNode or, for several signatures, an
  * OverloadedFunctionNode.
  */
case class FunctionDirectiveNode(variable: NameIdentifier, literal: AstNode) extends DirectiveNode
