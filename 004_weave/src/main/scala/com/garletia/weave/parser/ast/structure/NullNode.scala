package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.LiteralValueAstNode

/**
 * Has no fields, so all instances compare equal under case-class equality.
 */
case class NullNode() extends LiteralValueAstNode {
  override val literalValue: String = "null"
}
