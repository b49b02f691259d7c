/*
 * Converts parsed schema properties into an engine SchemaNode, keeping their order and passing
 * each property's value through the inherited transform as a generic value node.
 */
package com.garletia.weave.interpreted.transform

import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.interpreted.node.structure.schema.SchemaNode
import com.garletia.weave.parser.ast.structure.schema.{ClassNode, FormatNode, LocaleNode, SchemaPropertyNode, UnitNode}

/**
 * Each property keeps its kind as its name and its transformed value.
 */
trait EngineSchemaTransformations extends AstTransformation
{

  /**
   * An empty sequence gives an empty schema, and a property type outside these four cases raises a
   * MatchError.
   */
  def transformSchemaNode(properties: Seq[SchemaPropertyNode]): SchemaNode =
    new SchemaNode(properties.map {
      case ClassNode(v) => ("class", transform[ValueNode[_]](v))
      case FormatNode(v) => ("format", transform[ValueNode[_]](v))
      case LocaleNode(v) => ("locale", transform[ValueNode[_]](v))
      case UnitNode(v) => ("unit", transform[ValueNode[_]](v))
    })

}
