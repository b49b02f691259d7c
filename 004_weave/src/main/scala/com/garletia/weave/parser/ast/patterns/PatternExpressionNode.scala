/*
 * Node types for the cases of a match expression; each case binds name to the matched value and
 * gives the expression that runs on a match. The non-default kinds have the same fields and differ
 * only by how pattern is read: as a regex, a type, a trait, a literal or an expression. The
 * default case has no pattern field; its body is kept as value and exposed through the shared
 * onMatch.
 */
package com.garletia.weave.parser.ast.patterns

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.annotation.AnnotationNode
import com.garletia.weave.parser.ast.variables.NameIdentifier

/**
  * One case of a match: name is bound to the matched value while onMatch runs.
  */
trait PatternExpressionNode extends AstNode {
  def name: NameIdentifier

  def onMatch: AstNode
}

case class RegexPatternNode(pattern: AstNode, name: NameIdentifier, onMatch: AstNode, codeAnnotations: Seq[AnnotationNode] = Seq()) extends PatternExpressionNode

case class TypePatternNode(pattern: AstNode, name: NameIdentifier, onMatch: AstNode, codeAnnotations: Seq[AnnotationNode] = Seq()) extends PatternExpressionNode

case class TraitPatternNode(pattern: AstNode, name: NameIdentifier, onMatch: AstNode, codeAnnotations: Seq[AnnotationNode] = Seq()) extends PatternExpressionNode

case class LiteralPatternNode(pattern: AstNode, name: NameIdentifier, onMatch: AstNode, codeAnnotations: Seq[AnnotationNode] = Seq()) extends PatternExpressionNode

case class ExpressionPatternNode(pattern: AstNode, name: NameIdentifier, onMatch: AstNode, codeAnnotations: Seq[AnnotationNode] = Seq()) extends PatternExpressionNode

/**
  * The default case: value runs when no other case matched.
  */
case class DefaultPatternNode(value: AstNode, name: NameIdentifier, codeAnnotations: Seq[AnnotationNode] = Seq()) extends PatternExpressionNode {
  /**
   * Lets code that reads any case through the trait get the default body as onMatch.
   */
  override def onMatch: AstNode = value
}
