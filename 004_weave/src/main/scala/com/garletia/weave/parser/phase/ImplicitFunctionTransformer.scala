package com.garletia.weave.parser.phase

import com.garletia.weave.grammar.UserDefinedBinaryOpIdentifier
import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.functions.{FunctionNode, FunctionParameter, FunctionParameters}
import com.garletia.weave.parser.ast.operators.BinaryOpNode
import com.garletia.weave.parser.ast.variables.{NameIdentifier, VariableReferenceNode}

/**
  * The right operand of an sdk operator that applies a function to its right side and that uses the
  * implicit parameters $ and $$ (outside any function of its own), as in payload map $.name, becomes
  * the body of an injected function of ($, $$).
  */
class ImplicitFunctionTransformer extends AstNodeTransformer {

  private val functionOperators = Set("map", "mapObject", "pluck", "filter", "reduce", "groupBy", "orderBy", "distinctBy")

  override def transform(astNode: AstNode, context: ParsingContext): AstNode = {
    AstNodeTransformer.rewrite(astNode) {
      case op@BinaryOpNode(opId: UserDefinedBinaryOpIdentifier, lhs, rhs) if functionOperators(opId.name) && !rhs.isInstanceOf[FunctionNode] && usesImplicitParameters(rhs) =>
        AstNodeTransformer.copyInfo(BinaryOpNode(opId, lhs, implicitFunction(rhs)), op)
    }
  }

  private def usesImplicitParameters(astNode: AstNode): Boolean = astNode match {
    case _: FunctionNode => false
    case VariableReferenceNode(variable) => variable.name == "$" || variable.name == "$$"
    case node => node.children().exists(usesImplicitParameters)
  }

  private def implicitFunction(body: AstNode): FunctionNode = {
    val function = FunctionNode(FunctionParameters(Seq(FunctionParameter(NameIdentifier.$), FunctionParameter(NameIdentifier.$$))), body)
    function._location = body._location
    AstNodeTransformer.injected(function)
  }
}
