package com.garletia.weave.grammar

import com.garletia.weave.grammar.literals.Literals
import com.garletia.weave.grammar.location.PositionTracking
import com.garletia.weave.grammar.structure.{Array, Object}
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.structure.RangeNode
import com.garletia.weave.parser.ast.selectors.NullSafeNode
import com.garletia.weave.parser.location.{ParserPosition, WeaveLocation}
import org.parboiled2.{Parser, Rule1}

trait Values extends PositionTracking with Literals with Tokens with Object with Variables with Array with Selectors {
  this: Parser =>

  /**
   * Alternatives are tried in order and the first match wins, so reordering changes which node a
   * given input produces; any trailing selectors then apply to it.
   */
  def value: Rule1[AstNode] = rule {
    pushPosition ~ (lambdaLiteral | singleKeyValuePairObj | literal | variable | multipleKeyValuePairObj | array | dynamicRange | enclosedExpr) ~ optional(selectors) ~> locateNullSafe
  }

  /**
    * The null-safe node that ends a selector chain spans from the start of the value it selects
    * from, so an operator with the chain on its left starts there too.
    */
  val locateNullSafe = (startPos: ParserPosition, node: AstNode) => {
    if (node.isInstanceOf[NullSafeNode]) locate(node, new WeaveLocation(startPos, ParserPosition(cursor, input)))
    node
  }

  // A range written as [start .. end] with expressions as bounds
  def dynamicRange: Rule1[RangeNode] = namedRule(":dynamicRange") {
    // The start position is pushed before parsing so injectPosition can attach it to the finished
    // range node.
    atomic(pushPosition ~ squareBracketOpen ~ expr ~ fws ~ ".." ~ fws ~ expr ~ squareBracketEnd ~> createDynamicRangeNode ~ injectPosition)
  }
}
