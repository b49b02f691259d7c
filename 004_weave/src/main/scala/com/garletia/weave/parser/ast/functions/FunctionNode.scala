package com.garletia.weave.parser.ast.functions

import com.garletia.weave.parser.ast.types.{TypeParameterNode, WeaveTypeNode}
import com.garletia.weave.parser.ast.variables.NameIdentifier
import com.garletia.weave.parser.ast.{AstNode, AstNodeHelper, ContainerAstNode}

/**
 * A function literal: its parameters, its body and the declared return type, if any.
 */
case class FunctionNode(params: FunctionParameters, body: AstNode, returnType: Option[WeaveTypeNode] = None) extends AstNode {

  /**
   * The type parameters its parameter and return types use, by first use; None when it uses none.
   */
  def typeParameterList: Option[TypeParametersListNode] = {
    val typeParameters = (params.paramList.flatMap(_.wtype) ++ returnType).flatMap(AstNodeHelper.collectChildrenWith(_, classOf[TypeParameterNode]))
    val firstUses = typeParameters.foldLeft(Seq[TypeParameterNode]())((found, param) => if (found.exists(_.name == param.name)) found else found :+ param)
    if (firstUses.isEmpty) None else Some(TypeParametersListNode(firstUses))
  }
}

case class TypeParametersListNode(typeParameters: Seq[TypeParameterNode]) extends ContainerAstNode

case class FunctionParameters(paramList: Seq[FunctionParameter]) extends ContainerAstNode

case class FunctionParameter(variable: NameIdentifier, defaultValue: Option[AstNode] = None, wtype: Option[WeaveTypeNode] = None) extends AstNode
