package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.AstNode

/**
  * key: value of an object; with cond it is written (key: value) when cond and is left out when
  * cond is false.
  */
case class KeyValuePairNode(key: AstNode, value: AstNode, cond: Option[AstNode] = None) extends AstNode
