/*
 * Parses array literals. Elements are separated by commaSep, and each one is either a
 * parenthesized value guarded by when and a condition, giving a ConditionalNode, or a plain
 * expression.
 */
package com.garletia.weave.grammar.structure

import com.garletia.weave.grammar.Tokens
import com.garletia.weave.grammar.literals.BaseExpression
import com.garletia.weave.grammar.location.PositionTracking
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.structure.{ArrayNode, ConditionalNode}
import org.parboiled2._

/**
  * [expr, (expr) when condition, ...]
  */
trait Array extends PositionTracking with Tokens with BaseExpression {
  this: Parser =>

  val createArrayNode: (Seq[AstNode]) => ArrayNode = elements => ArrayNode(elements)
  val createConditionalNode: (AstNode, AstNode) => ConditionalNode = (value, cond) => ConditionalNode(value, cond)

  def array: Rule1[ArrayNode] = rule {
    pushPosition ~ squareBracketOpen ~ zeroOrMore(arrayElement).separatedBy(commaSep) ~ squareBracketEnd ~> createArrayNode ~ injectPosition
  }

  def arrayElement: Rule1[AstNode] = rule {
    // The conditional form is tried first; "(a + b)" with no when fails it and is read again as an
    // expression.
    conditionalElement | expr
  }

  def conditionalElement: Rule1[AstNode] = rule {
    pushPosition ~ parenStart ~ expr ~ parenEnd ~ fws ~ whenKeyword ~ booleanOrExpr ~> createConditionalNode ~ injectPosition
  }
}
