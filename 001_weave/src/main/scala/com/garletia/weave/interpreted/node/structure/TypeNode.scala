/*
 * Evaluates to a TypeValue that holds a fixed Type and this node.
 */
package com.garletia.weave.interpreted.node.structure

import com.garletia.weave.interpreted.ExecutionContext
import com.garletia.weave.interpreted.node.ValueNode
import com.garletia.weave.interpreted.node.structure.schema.SchemaNode
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.{TypeValue, Value}

class TypeNode(val typeValue : Type, val asSchema : Option[SchemaNode]) extends ValueNode[Type] {

  /**
   * Any schema node runs again on each evaluation, in the same implicit context; without a schema
   * the TypeValue gets None.
   */
  override def doExecute(implicit ctx: ExecutionContext): Value[Type] = TypeValue(typeValue, this, asSchema.map(_.execute))
}
