/*
 * AST node that keeps a local time literal's text as a string.
 */
package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.LiteralValueAstNode

case class LocalTimeNode(literalValue : String) extends LiteralValueAstNode
