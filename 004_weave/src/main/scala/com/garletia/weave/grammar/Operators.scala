/*
 * Parses an operator directive into an OpDefinitionNode: the op keyword, a name, parenthesised
 * typed parameters, a separator and return type, an assignment and a body expression. Each rule
 * pushes a position before matching and calls injectPosition after its node is built, and ~>
 * builds each node from the values its sub-rules pushed.
 */
package com.garletia.weave.grammar

import com.garletia.weave.grammar.literals.{BaseExpression, TypeLiteral}
import com.garletia.weave.grammar.location.PositionTracking
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.operators.{OpDefinitionNode, OperatorParameterNode, OperatorsParametersNode}
import com.garletia.weave.parser.ast.types.WeaveTypeNode
import com.garletia.weave.parser.ast.variables.NameIdentifier
import org.parboiled2._

trait Operators extends WhiteSpaceHandling with PositionTracking
  with StringBuilding with Tokens with BaseExpression with TypeLiteral with Identifiers {
  this: Parser =>

  /**
   * ~> pops these arguments from the value stack in order, so the name from nameIdentifier comes
   * before the type from typeExpression.
   */
  val createParameter: (String, WeaveTypeNode) => OperatorParameterNode = (name: String, weaveType: WeaveTypeNode) => new OperatorParameterNode(new NameIdentifier(name), weaveType)
  val createParameters: (Seq[OperatorParameterNode]) => OperatorsParametersNode = (params: Seq[OperatorParameterNode]) => new OperatorsParametersNode(params)
  /**
   * Argument order follows the push order in operatorDirective: name, parameters, return type,
   * body.
   */
  val createOperator: (String, OperatorsParametersNode, WeaveTypeNode, AstNode) => OpDefinitionNode = (name: String, parameters: OperatorsParametersNode, retType: WeaveTypeNode, expr: AstNode) => new OpDefinitionNode(name, parameters, retType, expr)

  /**
    * Matches an operator directive; once the op keyword is seen the operator name is mandatory
    */
  def operatorDirective: Rule1[OpDefinitionNode] = namedRule("%operator") {
    // The ~!~ cut stops backtracking once the op keyword matches, so a missing name fails the
    // parse instead of letting another rule try.
    pushPosition ~ (ws ~ directiveStart ~ opKeyword ~!~ operatorName) ~ ws ~ typedParameters ~ ws ~ objFieldSep ~ typeExpression ~ ws ~ assignment ~ ws ~ expr ~> createOperator ~ injectPosition
  }

  /**
    * Matches all the parameters of an operator
    */
  def typedParameters: Rule1[OperatorsParametersNode] = rule {
    // oneOrMore rejects an empty list, so at least one parameter is required.
    pushPosition ~ parenStart ~ oneOrMore(typedParameter).separatedBy(commaSep) ~ parenEnd ~> createParameters ~ injectPosition
  }

  /**
    * Matches a parameter with its type definition
    */
  def typedParameter: Rule1[OperatorParameterNode] = rule {
    pushPosition ~ nameIdentifier ~ ws ~ objFieldSep ~ typeExpression ~> createParameter ~ injectPosition
  }

}
