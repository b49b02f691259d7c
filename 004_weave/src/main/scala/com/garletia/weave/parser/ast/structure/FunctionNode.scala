package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.variables.NameSlot
import com.garletia.weave.parser.ast.{BaseAstNode, LiteralValueNode, ValueNode}

/**
 * Product2 makes the node readable as an (args, body) pair, with _1 as the parameters and _2 as
 * the body.
 */
case class FunctionNode(args : Seq[FunctionParameter], body : ValueNode) extends BaseAstNode with LiteralValueNode with Product2[Seq[FunctionParameter], ValueNode] {
  override def _1: Seq[FunctionParameter] = args
  override def _2: ValueNode = body
}

case class FunctionParameter(variable : NameSlot, defaultValue : Option[ValueNode] = None) extends BaseAstNode
