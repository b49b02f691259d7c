package com.garletia.weave.engine.transform

import com.garletia.weave.engine.ast.patterns._
import com.garletia.weave.grammar.MoreThanOneMatchDefaultException
import com.garletia.weave.model.values.{Pattern, PatternOptions}
import com.garletia.weave.parser.ast.ValueNode
import com.garletia.weave.parser.ast.patterns.{PatternOptions => ParserPatternOptions}

trait EnginePatternTransformations extends AstTransformation {

  def transformCasePatternNode(patternNode: ValueNode, function: ValueNode): CasePatternNode = CasePatternNode(transform(patternNode), transform(function))

  def transformExpressionPatternNode(pattern: ValueNode, function: ValueNode): ExpressionPatternNode = ExpressionPatternNode(transform(pattern), transform(function))

  def transformLiteralPatternNode(pattern: ValueNode, function: ValueNode): LiteralPatternNode = LiteralPatternNode(transform(pattern), transform(function))

  def transformRegexPatternNode(pattern: ValueNode, function: ValueNode): RegexPatternNode = RegexPatternNode(transform(pattern), transform(function))

  def transformDefaultPatternNode(value: ValueNode): DefaultPatternNode = DefaultPatternNode(transform(value))

  def transformTypePatternNode(pattern: ValueNode, function: ValueNode): TypePatternNode = TypePatternNode(transform(pattern), transform(function))

  def transformTraitPatternNode(pattern: ValueNode, function: ValueNode): TraitPatternNode = TraitPatternNode(transform(pattern), transform(function))

  def transformPatternMatcherNode(lhs: ValueNode, patterns: ParserPatternOptions): PatternMatcherNode = PatternMatcherNode(transform(lhs), transform(patterns))

  def transformPatternOptions(patterns: Seq[ValueNode]): PatternOptions = {
    // The ascribed type fixes T for transformSeq. Every option must transform to a Pattern-valued
    // node.
    val transformedPatterns: Seq[com.garletia.weave.engine.ast.ValueNode[Pattern]] = transformSeq(patterns)
    // At most one default branch is allowed per match.
    val defaults = transformedPatterns.filter(_.isInstanceOf[DefaultPatternNode])
    // For options [case, default, default], defaults has length 2, so this throws. The error
    // points at the second default, which is the first one in excess.
    if(defaults.length > 1) {
      throw MoreThanOneMatchDefaultException(defaults(1).location())
    }
    // The patterns keep their source order, including where the default sits.
    com.garletia.weave.model.values.PatternOptions(transformedPatterns)
  }
}
