/*
 * Parboiled2 grammar rules for a brace-delimited, comma-separated list of match cases, each
 * pairing a test (regex, trait, type, literal, guard expression or default) with a body expression
 * after the lambda mark. Every case rule follows one shape: pushPosition records the start, the
 * sub-rules push their values, a factory val pops them into a node, and injectPosition attaches
 * the recorded position. Forms without an explicit binding name get NameIdentifier.$ from the
 * factory.
 */
package com.garletia.weave.grammar

import com.garletia.weave.grammar.literals.Literals
import com.garletia.weave.grammar.location.PositionTracking
import com.garletia.weave.grammar.structure.{Attributes, Namespaces}
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.patterns._
import com.garletia.weave.parser.ast.structure.RegexNode
import com.garletia.weave.parser.ast.variables.NameIdentifier
import org.parboiled2._

trait Patterns extends PositionTracking
  with Tokens
  with Variables
  with Selectors
  with Literals
  with Namespaces
  with Attributes {
  // The self-type requires a Parser, which supplies the input and value stack that the rule macros
  // and the position helpers work on.
  this: Parser =>

  val createPatternsNode: (Seq[PatternExpressionNode]) => PatternExpressionsNode = PatternExpressionsNode(_)
  /**
   * The factory vals take arguments in the order their rules pushed them, so reordering a rule's
   * sequence requires reordering the matching factory's parameters.
   */
  val createRegexPattern: (AstNode, AstNode) => RegexPatternNode = (rx, fn) => RegexPatternNode(rx, NameIdentifier.$, fn)
  val createNamedRegexPattern: (NameIdentifier, RegexNode, AstNode) => RegexPatternNode = (name, rx, fn) => RegexPatternNode(rx, name, fn)
  val createTypePattern: (AstNode, AstNode) => TypePatternNode = (t, fn) => TypePatternNode(t, NameIdentifier.$, fn)
  val createNamedTypePattern: (NameIdentifier, AstNode, AstNode) => TypePatternNode = (name, t, fn) => TypePatternNode(t, name, fn)
  val createNamedTraitPattern: (NameIdentifier, AstNode, AstNode) => TraitPatternNode = (name, t, fn) => TraitPatternNode(t, name, fn)
  val createTraitPattern: (AstNode, AstNode) => TraitPatternNode = (t, fn) => TraitPatternNode(t, NameIdentifier.$, fn)
  val createLiteralPattern: (AstNode, AstNode) => LiteralPatternNode = (l, fn) => LiteralPatternNode(l, NameIdentifier.$, fn)
  val createNamedLiteralPattern: (NameIdentifier, AstNode, AstNode) => LiteralPatternNode = (name, l, fn) => LiteralPatternNode(l, name, fn)
  val createNamedExpressionPattern: (NameIdentifier, AstNode, AstNode) => ExpressionPatternNode = (name, expr, fn) => ExpressionPatternNode(expr, name, fn)
  val createDefaultPattern: (AstNode) => DefaultPatternNode = fn => DefaultPatternNode(fn, NameIdentifier.$)

  def patterns: Rule1[PatternExpressionsNode] = rule {
    // The ~!~ cut means that once the opening brace has matched, a failure inside is reported
    // rather than backtracked. Empty braces yield an empty Seq.
    pushPosition ~ (curlyBracketsStart ~!~ zeroOrMore(pattern).separatedBy(commaSep) ~!~ curlyBracketsEnd) ~> createPatternsNode ~ injectPosition
  }

  def pattern: Rule1[PatternExpressionNode] = rule {
    // Ordered choice: the first alternative that matches wins, so moving one can change which node
    // is built. defaultPattern is tried last.
    regexPattern | namedRegexPattern | traitPattern | namedTraitPattern | typePattern | namedTypePattern | literalPattern | namedLiteralPattern | namedExpressionPattern | defaultPattern
  }

  def regexPattern: Rule1[PatternExpressionNode] = rule {
    pushPosition ~ regexLiteral ~ lambdaMark ~ expr ~> createRegexPattern ~ injectPosition
  }

  def namedRegexPattern: Rule1[PatternExpressionNode] = rule {
    // The !"default" lookahead stops namedVariable from reading the default keyword as a binding
    // name. Named regex and literal forms separate the name with objFieldSep.
    pushPosition ~ !"default" ~ namedVariable ~ ws ~ objFieldSep ~ regexLiteral ~ lambdaMark ~ expr ~> createNamedRegexPattern ~ injectPosition
  }

  def traitPattern: Rule1[PatternExpressionNode] = rule {
    pushPosition ~ traitLiteral ~ lambdaMark ~ expr ~> createTraitPattern ~ injectPosition
  }

  def namedTraitPattern: Rule1[PatternExpressionNode] = rule {
    // Named trait, type and guard forms instead separate the name with fws followed by a keyword.
    pushPosition ~ !"default" ~ namedVariable ~ fws ~ isKeyword ~ traitLiteral ~ lambdaMark ~ expr ~> createNamedTraitPattern ~ injectPosition
  }

  def typePattern: Rule1[PatternExpressionNode] = rule {
    pushPosition ~ typeExpression ~ lambdaMark ~ expr ~> createTypePattern ~ injectPosition
  }

  def namedTypePattern: Rule1[PatternExpressionNode] = rule {
    pushPosition ~ !"default" ~ namedVariable ~ fws ~ isKeyword ~ typeExpression ~ lambdaMark ~ expr ~> createNamedTypePattern ~ injectPosition
  }

  def literalPattern: Rule1[PatternExpressionNode] = rule {
    pushPosition ~ (number | anyDateLiteral | rangeLiteral | trueLiteral | falseLiteral | string) ~ lambdaMark ~ expr ~> createLiteralPattern ~ injectPosition
  }

  def namedLiteralPattern: Rule1[PatternExpressionNode] = rule {
    pushPosition ~ !"default" ~ namedVariable ~ ws ~ objFieldSep ~ (number | anyDateLiteral | rangeLiteral | trueLiteral | falseLiteral | string) ~ lambdaMark ~ expr ~> createNamedLiteralPattern ~ injectPosition
  }

  def namedExpressionPattern: Rule1[PatternExpressionNode] = rule {
    // The first expr is the guard and the second is the body, pushed and passed to the factory in
    // that order.
    pushPosition ~ !"default" ~ namedVariable ~ fws ~ whenKeyword ~ expr ~ lambdaMark ~ expr ~> createNamedExpressionPattern ~ injectPosition
  }

  def defaultPattern: Rule1[PatternExpressionNode] = rule {
    // Default takes no name, so createDefaultPattern receives only the body and adds
    // NameIdentifier.$ itself.
    pushPosition ~ "default" ~ lambdaMark ~ expr ~> createDefaultPattern ~ injectPosition
  }

}
