package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.LiteralValueAstNode

/**
 * Defaults to the text null, so all instances written as null compare equal.
 */
case class NullNode(literalValue: String = "null") extends LiteralValueAstNode
