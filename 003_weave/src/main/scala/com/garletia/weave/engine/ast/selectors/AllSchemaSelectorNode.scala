/*
 * Builds selector nodes that fetch the schema of a value. The companion dispatches every type to
 * AllSchemaSelectorNode, which takes the inherited schema coercion's result and rejects it when
 * empty.
 */
package com.garletia.weave.engine.ast.selectors

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.coercion.SchemaTypeCoercionFromValueNode
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types.AnyType

/**
 * Selects the schema from a selectable value
 */
class AllSchemaSelectorNode(val selectable: ValueNode) extends SchemaTypeCoercionFromValueNode(selectable) with Product1[ValueNode] {
  override def _1: ValueNode = selectable

  override def evaluate(implicit ctx: EvaluationContext): T = {
    // When the inherited coercion yields an empty result, NoSchemaDefinedException is raised at
    // this node's location instead.
    val values = super.evaluate
    values.isEmpty match {
      case true => throw new NoSchemaDefinedException(location())
      case _ => values
    }
  }
}

/**
 * Selects the schema from a selectable value
 */
object AllSchemaSelectorNode {
  def apply(selectable: ValueNode): ValueNode = {
    // AnyType is the only entry, so every selectable reaches this class.
    DynamicDispatchNode(Seq(selectable), Seq(AnyType) -> classOf[AllSchemaSelectorNode])
  }
}
