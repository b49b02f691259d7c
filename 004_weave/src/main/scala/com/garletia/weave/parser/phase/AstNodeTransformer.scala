package com.garletia.weave.parser.phase

import com.garletia.weave.parser.ast.AstNode

/**
  * A step of the parsing phase after the grammar: checks the tree, reporting to the context's
  * messages, and gives it back, possibly rebuilt.
  */
trait AstNodeTransformer {

  def transform(astNode: AstNode, context: ParsingContext): AstNode
}
