/*
 * Builds range-selection nodes. The companion wraps a range operand and a selectable operand in a
 * dynamic dispatch on their types. The abstract base exposes both operands as a pair.
 */
package com.garletia.weave.engine.ast.selectors

import com.garletia.weave.engine.ast.dynamic.DynamicDispatchNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.RangeValue

/**
 * Product2 lets callers pattern-match on the node, or read the range as _1 and the selectable as
 * _2.
 */
abstract class RangeSelectorNode(val range : ValueNode with RangeValue, selectable : ValueNode) extends ValueNode with Product2[ValueNode with RangeValue, ValueNode] {

  override def _1: ValueNode with RangeValue = range

  override def _2: ValueNode = selectable
}

object RangeSelectorNode {

  // Picks the array or string range selector depending on the selectable's runtime type
  implicit def apply(r: ValueNode with RangeValue, selectable : ValueNode): ValueNode = {
    // Each entry lists argument types in the same order as the operand Seq, so the range type
    // comes first, then the selectable's type.
    DynamicDispatchNode(Seq(r, selectable),
      Seq(RangeType, ArrayType) -> classOf[ArrayRangeSelectorNode],
      Seq(RangeType, StringType) -> classOf[StringRangeSelectorNode]
    )
  }
}
