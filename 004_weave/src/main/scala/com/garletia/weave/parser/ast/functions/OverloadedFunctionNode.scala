package com.garletia.weave.parser.ast.functions

import com.garletia.weave.parser.ast.AstNode

/**
  * The functions declared with the same name, one per signature.
  */
case class OverloadedFunctionNode(functions: Seq[FunctionNode]) extends AstNode
