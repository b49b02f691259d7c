package com.garletia.weave.parser.ast.selectors

import com.garletia.weave.parser.ast.AstNode

/**
  * A selection that gives null, not an error, when the selected part is missing.
  */
case class NullSafeNode(selector: AstNode) extends AstNode
