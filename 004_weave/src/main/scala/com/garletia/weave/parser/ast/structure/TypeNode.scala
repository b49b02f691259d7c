/*
 * AST value node holding a type's text and, optionally, its schema node.
 */
package com.garletia.weave.parser.ast.structure

import com.garletia.weave.parser.ast.structure.schema.SchemaNode
import com.garletia.weave.parser.ast.{BaseAstNode, ValueNode}

case class TypeNode(typeValue : String, asSchema : Option[SchemaNode]) extends BaseAstNode with ValueNode
