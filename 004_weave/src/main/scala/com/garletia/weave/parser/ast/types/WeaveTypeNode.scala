package com.garletia.weave.parser.ast.types

import com.garletia.weave.parser.ast.AstNode
import com.garletia.weave.parser.ast.structure.NamespaceNode
import com.garletia.weave.parser.ast.structure.schema.SchemaNode
import com.garletia.weave.parser.ast.variables.NameIdentifier

/**
  * A type expression; asSchema is the schema written after it, if any.
  */
trait WeaveTypeNode extends AstNode {
  def asSchema: Option[SchemaNode]
}

/**
  * A built-in type by name (String, Number, ...); the names are in TypeLiteral.
  */
case class SimpleTypeNode(typeId: String, asSchema: Option[SchemaNode] = None) extends WeaveTypeNode

/**
  * A type declared with %type, referred to by name.
  */
case class TypeReferenceNode(variable: NameIdentifier, asSchema: Option[SchemaNode] = None) extends WeaveTypeNode

case class ObjectTypeNode(properties: Seq[WeaveTypeNode] = Seq(), asSchema: Option[SchemaNode] = None) extends WeaveTypeNode

case class KeyValueTypeNode(key: WeaveTypeNode, value: WeaveTypeNode, optional: Boolean = false, asSchema: Option[SchemaNode] = None) extends WeaveTypeNode

/**
  * The name of a key or attribute of a type: localName with the namespace prefix, if any.
  */
case class TypeQNameNode(localName: String, ns: Option[NamespaceNode] = None) extends AstNode

case class KeyTypeNode(name: TypeQNameNode, attrs: Seq[WeaveTypeNode] = Seq(), asSchema: Option[SchemaNode] = None) extends WeaveTypeNode

case class NameValueTypeNode(name: TypeQNameNode, value: WeaveTypeNode, optional: Boolean = false, asSchema: Option[SchemaNode] = None) extends WeaveTypeNode

/**
  * A type parameter of a function type, such as T or T <: Base.
  */
case class TypeParameterNode(name: String, base: Option[WeaveTypeNode] = None, asSchema: Option[SchemaNode] = None) extends WeaveTypeNode

case class FunctionTypeNode(args: Seq[FunctionParameterTypeNode], returnType: WeaveTypeNode, asSchema: Option[SchemaNode] = None) extends WeaveTypeNode

case class FunctionParameterTypeNode(name: Option[NameIdentifier], valueType: WeaveTypeNode, optional: Boolean = false, asSchema: Option[SchemaNode] = None) extends WeaveTypeNode

case class TypeTypeNode(of: Option[WeaveTypeNode] = None, asSchema: Option[SchemaNode] = None) extends WeaveTypeNode

case class ArrayTypeNode(of: Option[WeaveTypeNode] = None, asSchema: Option[SchemaNode] = None) extends WeaveTypeNode

case class UnionTypeNode(left: WeaveTypeNode, right: WeaveTypeNode, asSchema: Option[SchemaNode] = None) extends WeaveTypeNode
