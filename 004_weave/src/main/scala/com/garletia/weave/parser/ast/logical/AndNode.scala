/*
 * Logical and of two expressions, kept as lhs and rhs.
 */
package com.garletia.weave.parser.ast.logical

import com.garletia.weave.parser.ast.AstNode

case class AndNode(lhs: AstNode, rhs: AstNode) extends AstNode
