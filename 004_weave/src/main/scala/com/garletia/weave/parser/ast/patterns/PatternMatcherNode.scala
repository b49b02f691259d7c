/*
 * Node of a match expression: the value being matched, its cases in order, and annotations.
 */
package com.garletia.weave.parser.ast.patterns

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.annotation.AnnotationNode

/**
  * lhs match { patterns }
  */
case class PatternMatcherNode(lhs: AstNode, patterns: PatternExpressionsNode, codeAnnotations: Seq[AnnotationNode] = Seq()) extends AstNode

case class PatternExpressionsNode(patterns: Seq[PatternExpressionNode]) extends AstNode
