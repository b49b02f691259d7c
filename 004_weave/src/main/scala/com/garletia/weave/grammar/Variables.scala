/*
 * Parboiled2 grammar rules that parse variable names, dollar-prefixed references ($name, $, $$)
 * and `name = expr` assignments into AST nodes. The factory functions at the top are fed by `~>`
 * to turn matched values into nodes, and most rules wrap their match in pushPosition and
 * injectPosition. Named and bare dollar forms are tried as ordered alternatives inside atomic, so
 * a failed match is reported as a single unit.
 */
package com.garletia.weave.grammar

import com.garletia.weave.grammar.literals.BaseExpression
import com.garletia.weave.grammar.location.PositionTracking
import com.garletia.weave.parser.ast.functions.FunctionParameter
import com.garletia.weave.parser.ast.types.WeaveTypeNode
import com.garletia.weave.parser.ast.variables.{NameIdentifier, VariableReferenceNode}
import com.garletia.weave.parser.ast.AstNode

import org.parboiled2._

trait Variables extends PositionTracking with Tokens with Identifiers with BaseExpression {
  this: Parser =>

  val createVariableNode = (name: String) => new NameIdentifier(name)

  val createVariableReferenceNode = (variable: NameIdentifier) => new VariableReferenceNode(variable)

  /**
   * An assignment is represented as a FunctionParameter with its initial value and no declared
   * type.
   */
  val createVariableAssignmentNode = (variable: NameIdentifier, expr: AstNode) => FunctionParameter(variable, Some(expr))

  val createFunctionParameter = (variable: NameIdentifier, wtype: Option[WeaveTypeNode], expr: Option[AstNode]) => {
    FunctionParameter(variable, expr, wtype)
  }

  //$ OR $myVar_1 OR $$
  def dollarVariableReference: Rule1[VariableReferenceNode] = namedRule("$variable") {
    // Order matters: `$name` is tried first, and `$$` comes before the lone `$`.
    atomic(dollarNamedVariable | doubleDollarVariable | dollarVariable)
  }

  def variable: Rule1[VariableReferenceNode] = rule {
    atomic(variableReference | doubleDollarVariable | dollarVariable)
  }

  private def variableReference: Rule1[VariableReferenceNode] = rule {
    pushPosition ~ namedVariable ~> createVariableReferenceNode ~ injectPosition
  }

  //$myVar_2
  private def dollarNamedVariable: Rule1[VariableReferenceNode] = rule {
    pushPosition ~ dollar ~ namedVariable ~> createVariableReferenceNode ~ injectPosition
  }

  //$
  private def dollarVariable: Rule1[VariableReferenceNode] = rule {
    // The lookahead stops a lone `$` from matching the start of `$name` or `$$`.
    pushPosition ~ dollar ~ !(CharPredicate.AlphaNum | dollar) ~ push(new VariableReferenceNode(NameIdentifier.$)) ~ injectPosition
  }

  //$$
  private def doubleDollarVariable: Rule1[VariableReferenceNode] = rule {
    // `$$` directly followed by a letter or digit is rejected here.
    pushPosition ~ dollar ~ dollar ~ !CharPredicate.AlphaNum ~ push(new VariableReferenceNode(NameIdentifier.$$)) ~ injectPosition
  }

  def variableAssignment: Rule1[FunctionParameter] = rule {
    // The cut means that once a name matches, a failing initial value is not backtracked into
    // other alternatives.
    pushPosition ~ (namedVariable ~!~ variableInitialValue) ~> createVariableAssignmentNode ~ injectPosition
  }

  def variableDeclaration: Rule1[NameIdentifier] = rule {
    namedVariable
  }

  def variableInitialValue: Rule1[AstNode] = rule {
    ws ~ assignment ~!~ ws ~ expr
  }

  def namedVariable: Rule1[NameIdentifier] = namedRule("variable name") {
    pushPosition ~ nameIdentifier ~> createVariableNode ~ injectPosition
  }

}
