package com.garletia.weave.engine.ast.structure

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.structure.schema.SchemaNode
import com.garletia.weave.model.types.Type
import com.garletia.weave.model.values.{TypeValue, Value}

class TypeNode(val typeValue : Type, val asSchema : Option[SchemaNode]) extends ValueNode[Type] {

  /**
   * Any schema is re-evaluated on each execution; without one the type value carries no schema.
   */
  override def doExecute(implicit ctx: EvaluationContext): Value[Type] = TypeValue(typeValue, this, asSchema.map(_.execute))
}
