/*
 * Builds an extension from its parsed AST node by turning each operator definition into a unary,
 * binary or ternary operator according to its parameter count. The operators are then split by
 * arity and indexed by name. The resulting case class answers name lookups per arity.
 */
package com.garletia.weave.sdk

import com.garletia.weave.parser.ast.extension.ExtensionNode
import com.garletia.weave.parser.ast.operators.OperatorParameterNode
import com.garletia.weave.ts._

object WeaveExtension {

  /**
    * Number of [[com.garletia.weave.parser.ast.operators.OperatorParameterNode]] in [[com.garletia.weave.ts.UnaryOperator]].
    */
  val UNARY_OPERATOR_COUNT = 1
  /**
    * Number of [[com.garletia.weave.parser.ast.operators.OperatorParameterNode]] in [[com.garletia.weave.ts.BinaryOperator]].
    */
  val BINARY_OPERATOR_COUNT = 2
  /**
    * Number of [[com.garletia.weave.parser.ast.operators.OperatorParameterNode]] in [[com.garletia.weave.ts.TernaryOperator]].
    */
  val TERNARY_OPERATOR_COUNT = 3

  /**
    * Create a simple representation of a [[com.garletia.weave.sdk.Extension]] from a [[com.garletia.weave.parser.ast.extension.ExtensionNode]]
    *
    * @param node The AST node that defines a Weave Extension
    * @return A [[com.garletia.weave.sdk.Extension]] with the operators defined in the module
    */
  def apply(node: ExtensionNode): WeaveExtension = {
    implicit val typeSystemScope = EmptyWeaveTypeReferenceResolver
    // The filter keeps only operator definitions, so the case below always matches even though it
    // names just that one type.
    val operators: Seq[OpDefinition] = node.elements.filter(_.isInstanceOf[com.garletia.weave.parser.ast.operators.OpDefinitionNode]).map {
      case op: com.garletia.weave.parser.ast.operators.OpDefinitionNode =>
        val name = op.name
        val parameters = op.parameters
        val returnType = op.returnType
        val params = parameters.params
        // The parameter count picks the operator kind. Any count other than 1, 2 or 3 has no case
        // and throws a MatchError.
        params.size match {
          case UNARY_OPERATOR_COUNT =>
            com.garletia.weave.ts.UnaryOperator(name, WeaveType(params.head.asInstanceOf[OperatorParameterNode].weaveType), WeaveType(returnType))
          case BINARY_OPERATOR_COUNT =>
            com.garletia.weave.ts.BinaryOperator(name, WeaveType(params.head.asInstanceOf[OperatorParameterNode].weaveType), WeaveType(params.last.asInstanceOf[OperatorParameterNode].weaveType), WeaveType(returnType))
          case TERNARY_OPERATOR_COUNT =>
            // Unlike the first two parameters, the third keeps its name paired with its type.
            TernaryOperator(name, WeaveType(params.head.asInstanceOf[OperatorParameterNode].weaveType), WeaveType(params(1).asInstanceOf[OperatorParameterNode].weaveType), (params.last.asInstanceOf[OperatorParameterNode].name.name, WeaveType(params.last.asInstanceOf[OperatorParameterNode].weaveType)), WeaveType(returnType))
        }
    }
    // Grouping uses the built operator's own params count. An operator that fits no group's key is
    // simply not looked up below.
    val groupByParamsCount: Map[Int, Seq[OpDefinition]] = operators.groupBy(op => op.params.size)
    // Overloads sharing a name stay together. For example, two unary ops named `-` become one
    // entry `-` → both definitions.
    val unaryOperators = groupByParamsCount.getOrElse(UNARY_OPERATOR_COUNT, Seq()).groupBy(op => op.name.name)
    val binaryOperators = groupByParamsCount.getOrElse(BINARY_OPERATOR_COUNT, Seq()).groupBy(op => op.name.name)
    val ternaryOperators = groupByParamsCount.getOrElse(TERNARY_OPERATOR_COUNT, Seq()).groupBy(op => op.name.name)
    WeaveExtension(node.name, unaryOperators, binaryOperators, ternaryOperators)
  }
}

case class WeaveExtension(name: String,
                          unaryOperators: Map[String, Seq[OpDefinition]],
                          binaryOperators: Map[String, Seq[OpDefinition]],
                          ternaryOperators: Map[String, Seq[OpDefinition]]) extends Extension {
  /**
   * A name with no binary definition yields an empty Seq rather than failing. The other two
   * lookups behave the same way.
   */
  override def binaryOpDefinitionsWith(identifier: String): Seq[OpDefinition] = binaryOperators.getOrElse(identifier, Seq())

  override def ternaryOpDefinitionsWith(identifier: String): Seq[OpDefinition] = ternaryOperators.getOrElse(identifier, Seq())

  override def unaryOpDefinitionsWith(identifier: String): Seq[OpDefinition] = unaryOperators.getOrElse(identifier, Seq())
}
