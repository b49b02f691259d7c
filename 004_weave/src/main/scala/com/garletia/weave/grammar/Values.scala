package com.garletia.weave.grammar

import com.garletia.weave.grammar.literals.Literals
import com.garletia.weave.grammar.location.PositionTracking
import com.garletia.weave.grammar.structure.{Array, Object}
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.structure.RangeNode
import org.parboiled2.{Parser, Rule1}

trait Values extends PositionTracking with Literals with Tokens with Object with Variables with Array with Selectors {
  this: Parser =>

  /**
   * Alternatives are tried in order and the first match wins, so reordering changes which node a
   * given input produces; any trailing selectors then apply to it.
   */
  def value: Rule1[AstNode] = rule {
    (lambdaLiteral | singleKeyValuePairObj | literal | variable | multipleKeyValuePairObj | array | dynamicRange | enclosedExpr) ~ optional(selectors)
  }

  // A range written as [start .. end] with expressions as bounds
  def dynamicRange: Rule1[RangeNode] = namedRule(":dynamicRange") {
    // The start position is pushed before parsing so injectPosition can attach it to the finished
    // range node.
    atomic(pushPosition ~ squareBracketOpen ~ expr ~ fws ~ ".." ~ fws ~ expr ~ squareBracketEnd ~> createDynamicRangeNode ~ injectPosition)
  }
}
