package com.garletia.weave.parser.ast.structure.schema

import com.garletia.weave.parser.ast.AstNode

/**
  * {class: ..., format: ..., locale: ..., unit: ...} given to a type or a coercion.
  */
case class SchemaNode(properties: Seq[SchemaPropertyNode]) extends AstNode

/**
  * One property of a schema; value is its expression.
  */
sealed trait SchemaPropertyNode extends AstNode {
  def value: AstNode
}

case class ClassNode(value: AstNode) extends SchemaPropertyNode

case class FormatNode(value: AstNode) extends SchemaPropertyNode

case class LocaleNode(value: AstNode) extends SchemaPropertyNode

case class UnitNode(value: AstNode) extends SchemaPropertyNode
