package com.garletia.weave.grammar.literals

import com.garletia.weave.parser.ast.AstNode
import org.parboiled2.{Parser, Rule1}

/**
  * The expression rules that the literal, structure and type rules need; Expressions gives them.
  */
trait BaseExpression {
  this: Parser =>

  def expr: Rule1[AstNode]

  def enclosedExpr: Rule1[AstNode]

  def booleanOrExpr: Rule1[AstNode]
}
