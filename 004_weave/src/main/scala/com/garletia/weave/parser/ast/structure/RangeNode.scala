package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.AstNode

/**
 * [start .. end]; the bounds are expressions, or numbers in a literal range.
 */
case class RangeNode(start : AstNode, end : AstNode) extends AstNode
