package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.AstNode

/**
  * (value) when cond: an element of an object or array kept only when cond is true.
  */
case class ConditionalNode(value: AstNode, cond: AstNode) extends AstNode
