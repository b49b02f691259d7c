/*
 * Builds a schema from the properties written after a type, one setter call per recognised name in
 * written order, and wraps it as a value for coercions to follow.
 */
package com.garletia.weave.interpreted.node.structure.schema

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.model.structure.schema.{DefaultSchema, Schema}
import com.garletia.weave.model.values.{SchemaValue, Value}

/**
 * { format: "yyyy", class: "...", unit: "...", locale: "..." } after a type: the schema a coercion
 * follows. Other property names are ignored.
 */
class SchemaNode(val properties: Seq[(String, ValueNode[_])]) extends ValueNode[Schema] {

  override protected def doExecute(implicit ctx: ExecutionContext): Value[Schema] = {
    val schema = new DefaultSchema
    // Only recognised names have their value executed; others are skipped unevaluated, and a
    // repeated name calls the same setter again.
    properties.foreach {
      case ("class", value) => schema.withClass(value.execute)
      case ("format", value) => schema.withFormat(value.execute)
      case ("unit", value) => schema.withUnit(value.execute)
      case ("locale", value) => schema.withLocale(value.execute)
      case _ =>
    }
    SchemaValue(schema, this)
  }
}
