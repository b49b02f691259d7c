/*
 * Builds the filter-selection node and makes sure the filtered expression reaches it as an array.
 */
package com.garletia.weave.engine.ast.selectors

import com.garletia.weave.engine.ast.coercion.ArrayTypeCoercionNode
import com.garletia.weave.engine.ast.functions.FunctionNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.ArrayValue

object FilterSelectorNode {
  def apply(lhs: ValueNode, rhs: FunctionNode): ArrayFilterSelectorNode = {
    lhs match {
      case _: ArrayValue =>
        new ArrayFilterSelectorNode(lhs, rhs)
      // Nodes that are not already an ArrayValue get wrapped in an array coercion, so the filter
      // node always sees an array.
      case _ =>
        new ArrayFilterSelectorNode(new ArrayTypeCoercionNode(lhs), rhs)
    }
  }
}
