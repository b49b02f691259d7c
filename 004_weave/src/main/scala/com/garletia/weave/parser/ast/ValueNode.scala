package com.garletia.weave.parser.ast

/**
  * Values are AST Nodes that represents values
  */
trait ValueNode extends AstNode
