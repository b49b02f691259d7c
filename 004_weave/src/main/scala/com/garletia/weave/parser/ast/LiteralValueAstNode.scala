package com.garletia.weave.parser.ast

/**
 * A node written as a literal in the source; literalValue is its text.
 */
trait LiteralValueAstNode extends AstNode {
  def literalValue: String
}
