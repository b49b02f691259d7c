/*
 * Parboiled2 rules that parse function literals, lambdas, closures and call argument lists into
 * FunctionNode and FunctionCallNode trees. Each node rule pushes a start position, leaves its
 * parsed pieces on the value stack, folds them with one of the create functions, and then
 * injectPosition attaches the position to the node. Closures built by createClojureTwoParamsNode
 * or createSingleParameterFunctionNode get two parameters, with $$ filling a missing second one.
 */
package com.garletia.weave.grammar

import com.garletia.weave.grammar.literals.TypeLiteral
import com.garletia.weave.grammar.location.PositionTracking
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.functions._
import com.garletia.weave.parser.ast.types.WeaveTypeNode
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.location.ParserPosition
import org.parboiled2._
import shapeless.HNil

trait Functions extends PositionTracking with Tokens with Variables with TypeLiteral {
  this: Parser =>

  def booleanOrExpr: Rule1[AstNode]

  def value: Rule1[AstNode]

  /**
   * Ordered choice, so the first alternative that matches wins; only clojureSingleParam accepts a
   * bare parameter without parentheses.
   */
  def clojureOperator: Rule1[FunctionNode] = rule(clojureTwoParams | clojureSingleParam | enclosedClojureOperator)

  def enclosedClojureOperator = rule(
    pushPosition ~ parenStart ~ oneOrTwoPrams ~ lambdaMark ~!~ expr ~ parenEnd ~> createClojureTwoParamsNode ~ injectPosition
  )

  // Anonymous closure with the implicit parameters $ and $$
  def clojureAnonymous: Rule1[FunctionNode] = rule(
    pushPosition ~ push(List(FunctionParameter(NameIdentifier.$), FunctionParameter(NameIdentifier.$$))) ~ push(None) ~ booleanOrExpr ~> createFunctionNode ~ injectPosition
  )

  def clojureSingleParam: Rule1[FunctionNode] = rule(
    pushPosition ~ parameter ~ lambdaMark ~!~ booleanOrExpr ~> createSingleParameterFunctionNode ~ injectPosition
  )

  def clojureTwoParams: Rule1[FunctionNode] = rule(
    pushPosition ~ oneOrTwoPrams ~ lambdaMark ~!~ booleanOrExpr ~> createClojureTwoParamsNode ~ injectPosition
  )

  /**
   * Leaves a FunctionParameter and an Option on the stack, matching createClojureTwoParamsNode's
   * first two arguments.
   */
  def oneOrTwoPrams = rule(
    parenStart ~ parameter ~ optional(commaSep ~ parameter) ~ parenEnd
  )

  def lambdaLiteral: Rule1[FunctionNode] = rule(
    pushPosition ~ parameters ~ ws ~ optional(objFieldSep ~ typeExpression ~ ws) ~ ws ~ lambdaMark ~ ws ~!~ ws ~ expr ~> createFunctionNode ~ injectPosition
  )

  def functionLiteral: Rule1[FunctionNode] = rule(
    pushPosition ~ parameters ~ ws ~ optional(objFieldSep ~ typeExpression ~ ws ~ assignment ~ ws ~ !assignment) ~ optional(ws ~ assignment) ~!~ ws ~ expr ~> createFunctionNode ~ injectPosition
  )

  def functionCall = rule {
    // The function node must already be on the stack; the builder pops it and startPos, then
    // pushes startPos back for injectPosition.
    pushPosition ~ parenStart ~!~ zeroOrMore(expr).separatedBy(commaSep) ~ parenEnd ~> createFunctionCallNode ~ injectPosition
  }

  val createFunctionCallNode = (fn: AstNode, startPos: ParserPosition, arguments: Seq[AstNode]) => startPos :: FunctionCallNode(fn, FunctionCallParametersNode(arguments)) :: HNil

  val createFunctionNode = (parameters: Seq[FunctionParameter], wtype: Option[WeaveTypeNode], ret: AstNode) => FunctionNode(FunctionParameters(parameters), ret, wtype)

  val createClojureTwoParamsNode = (firstParam: FunctionParameter, secondParam: Option[FunctionParameter], ret: AstNode) => {
    // For example "(a) -> body" yields parameters a and $$.
    FunctionNode(FunctionParameters(Seq(firstParam, secondParam.getOrElse(FunctionParameter(NameIdentifier.$$)))), ret)
  }
  val createSingleParameterFunctionNode = (parameter: FunctionParameter, ret: AstNode) => {
    FunctionNode(FunctionParameters(Seq(parameter, FunctionParameter(NameIdentifier.$$))), ret)
  }

  def parameters: Rule1[Seq[FunctionParameter]] = rule {
    parenStart ~ zeroOrMore(parameter).separatedBy(commaSep) ~ parenEnd
  }

  def parameter: Rule1[FunctionParameter] = rule {
    pushPosition ~ namedVariable ~ optional(ws ~ objFieldSep ~ typeExpression ~ ws) ~ optional(variableInitialValue) ~> createFunctionParameter ~ injectPosition
  }
}
