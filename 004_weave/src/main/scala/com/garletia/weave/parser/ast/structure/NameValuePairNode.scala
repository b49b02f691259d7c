package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.AstNode

/**
  * name: value of an attribute list; with cond it is left out when cond is false.
  */
case class NameValuePairNode(key: AstNode, value: AstNode, cond: Option[AstNode] = None) extends AstNode

case class AttributesNode(attrs: Seq[AstNode]) extends AstNode
