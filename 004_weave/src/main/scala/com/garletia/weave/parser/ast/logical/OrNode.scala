/*
 * Logical or of two expressions, kept as lhs and rhs.
 */
package com.garletia.weave.parser.ast.logical

import com.garletia.weave.parser.ast.AstNode

case class OrNode(lhs: AstNode, rhs: AstNode) extends AstNode
