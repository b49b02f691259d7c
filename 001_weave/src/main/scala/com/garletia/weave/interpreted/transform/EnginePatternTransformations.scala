/*
 * Converts a parsed pattern match into a PatternMatcherNode that holds the transformed subject and
 * one PatternNode per case. caseFunction wraps each case's result expression as a one-parameter
 * function. The kind of pattern chooses the engine node: type, trait, literal and regex patterns
 * transform their operand. Expression patterns wrap their guard as a second function, and a
 * default pattern has no operand.
 */
package com.garletia.weave.interpreted.transform

import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.interpreted.node.pattern._
import com.garletia.weave.interpreted.node.structure.{FunctionNode, FunctionParameterNode}
import com.garletia.weave.model.values.Value
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.patterns.{PatternExpressionNode, PatternExpressionsNode, DefaultPatternNode => AstDefaultPatternNode, ExpressionPatternNode => AstExpressionPatternNode, LiteralPatternNode => AstLiteralPatternNode, RegexPatternNode => AstRegexPatternNode, TraitPatternNode => AstTraitPatternNode, TypePatternNode => AstTypePatternNode}
import com.garletia.weave.parser.ast.variables.NameIdentifier

trait EnginePatternTransformations extends AstTransformation with VariableTransformations {

  type PatternFunction = ValueNode[(Seq[Value[_]] => Value[_])]

  /**
   * The body of a case becomes a function of the case's name, so running it binds the matched
   * value to that name.
   */
  def caseFunction(name: NameIdentifier, body: AstNode): PatternFunction = new FunctionNode(Seq(new FunctionParameterNode(transformNameSlot(name.name))), transform(body))

  def transformPatternExpression(pattern: PatternExpressionNode): PatternNode = {
    val function = caseFunction(pattern.name, pattern.onMatch)
    val node = pattern match {
      case p: AstTypePatternNode => new TypePatternNode(transform(p.pattern), function)
      case p: AstTraitPatternNode => new TraitPatternNode(transform(p.pattern), function)
      case p: AstLiteralPatternNode => new LiteralPatternNode(transform(p.pattern), function)
      case p: AstRegexPatternNode => new RegexPatternNode(transform(p.pattern), function)
      // The guard is built as a function over the same case name as the result, so it also
      // receives the matched value as its single argument.
      case p: AstExpressionPatternNode => new ExpressionPatternNode(caseFunction(p.name, p.pattern), function)
      case _: AstDefaultPatternNode => new DefaultPatternNode(function)
    }
    // Only the pattern node gets the source location here; the case functions wrapped inside it
    // get none.
    node._location = Some(pattern.location())
    node
  }

  /**
   * The cases keep their source order, including where the default sits.
   */
  def transformPatternMatcherNode(lhs: AstNode, patterns: PatternExpressionsNode): PatternMatcherNode =
    new PatternMatcherNode(transform(lhs), patterns.patterns.map(transformPatternExpression))
}
