package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.header.HeaderNode

/**
  * A mapping: its header and the body expression.
  */
case class DocumentNode(header: HeaderNode, root: AstNode) extends AstNode
