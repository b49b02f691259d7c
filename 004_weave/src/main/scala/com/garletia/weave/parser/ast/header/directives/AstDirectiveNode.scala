package com.garletia.weave.parser.ast.header.directives

/**
  * %ast directive: options for the tree; it prints nothing back.
  */
case class AstDirectiveNode(options: Seq[DirectiveOption]) extends DirectiveNode
