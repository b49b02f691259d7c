package com.garletia.weave.model.values

import com.garletia.weave.engine.ast.{AstNode, ValueNode}

case class PatternOptions(patterns: Seq[ValueNode[Pattern]]) extends AstNode {
  // The product elements are the individual patterns, not the wrapping sequence
  override def productElement(n: Int): Any = patterns(n)

  /**
   * Arity must match the indices productElement accepts, one per pattern.
   */
  override def productArity: Int = patterns.size
}
