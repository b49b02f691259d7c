package com.garletia.weave.parser.ast.selectors

import com.garletia.weave.parser.ast.AstNode

/**
  * selection? : true when the selection finds something.
  */
case class ExistsSelectorNode(selectable: AstNode) extends AstNode
