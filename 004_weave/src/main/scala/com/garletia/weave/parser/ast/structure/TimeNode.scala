/*
 * Wraps a literal's raw text as a LiteralValueAstNode, and equality compares that text.
 */
package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.LiteralValueAstNode

case class TimeNode(literalValue: String) extends LiteralValueAstNode
