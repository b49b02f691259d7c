/*
 * Indexes into a range value and yields the resolved position as a number, not a range element.
 * Attributes come straight from the range, and the bounds check uses the range length.
 */
package com.garletia.weave.engine.ast.selectors

import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.model.types._
import com.garletia.weave.model.values.{AttributesValue, NumberValue, RangeValue}
import spire.math.Number

class RangeIndexSelectorNode(override val idx: ValueNode with NumberValue, selectable: ValueNode with RangeValue) extends IndexSelectorNode(idx, selectable) with NumberValue {

  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = selectable.attributes

  override def valueType(implicit ctx: EvaluationContext): Type = {
    // The result is discarded; the call only makes an out-of-bounds index fail when the type is
    // asked for.
    calculateIndex(selectable.evaluate.length - 1)
    NumberType
  }

  override def evaluate(implicit ctx: EvaluationContext): T = {
    val r = selectable.evaluate
    Number(this.calculateIndex(r.length - 1))
  }
}
