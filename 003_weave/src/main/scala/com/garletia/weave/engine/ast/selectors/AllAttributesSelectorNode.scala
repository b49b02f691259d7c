/*
 * Builds selector nodes that fetch all attributes of a value. The companion's dispatch routes
 * array inputs to an array coercion and any other type to AllAttributesSelectorNode. That node
 * reuses the inherited attributes coercion and refuses an empty result.
 */
package com.garletia.weave.engine.ast.selectors

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.coercion.{ArrayTypeCoercionFromAttributesNode, AttributesTypeCoercionFromAttributesCapableNode}
import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types.{ArrayType, AnyType}

class AllAttributesSelectorNode(val selectable:ValueNode) extends AttributesTypeCoercionFromAttributesCapableNode(selectable) with Product1[ValueNode]{
  override def _1: ValueNode = selectable

  override def evaluate(implicit ctx: EvaluationContext) : T = {
    // Attributes come from the inherited coercion of selectable. An empty collection raises
    // NoAttributesDefinedException at this node's location instead of being returned.
    val values = super.evaluate
    values.isEmpty match {
      case true => throw new NoAttributesDefinedException(location())
      case _ => values
    }
  }
}

/**
 * Selects all the attributes from a selectable object value
 */
object AllAttributesSelectorNode {
  def apply(selectable: ValueNode): ValueNode = {
    // Only selectable is dispatched on. An array becomes ArrayTypeCoercionFromAttributesNode
    // rather than this class.
    DynamicDispatchNode(Seq(selectable),
      Seq(ArrayType) -> classOf[ArrayTypeCoercionFromAttributesNode],
      Seq(AnyType) -> classOf[AllAttributesSelectorNode]
    )
  }
}
