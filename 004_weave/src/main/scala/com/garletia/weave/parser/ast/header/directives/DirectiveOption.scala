package com.garletia.weave.parser.ast.header.directives

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.structure.StringNode

/**
  * A name=value option of an %input or %output directive.
  */
case class DirectiveOption(name: StringNode, value: AstNode) extends AstNode
