/*
 * Keeps the literal as the given String, with no checking or conversion here.
 */
package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.LiteralValueAstNode

case class TraitNode(literalValue: String) extends LiteralValueAstNode
