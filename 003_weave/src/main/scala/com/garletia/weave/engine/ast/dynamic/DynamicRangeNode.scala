/*
 * Keeps a range's start and end as value nodes and builds an inclusive Int range from them only on
 * evaluation, converting each bound to a number first, while Product2 exposes both bounds as a
 * pair.
 */
package com.garletia.weave.engine.ast.dynamic

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.transforming.ValueTransformer.NumberValueTransformer
import com.garletia.weave.model.values.{RangeValue}

case class DynamicRangeNode(rangeStart: ValueNode, rangeEnd: ValueNode) extends ValueNode with RangeValue with Product2[ValueNode, ValueNode]{
  override def _1: ValueNode = rangeStart

  override def _2: ValueNode = rangeEnd

  override def evaluate(implicit ctx: EvaluationContext): Range = {
    val startInt = rangeStart.to(NumberValueTransformer).evaluate.toInt
    val endInt = rangeEnd.to(NumberValueTransformer).evaluate.toInt
    // Bounds 5 and 2 give 5, 4, 3, 2; without the step of -1 a descending range would be empty.
    if (startInt <= endInt) {
      startInt to endInt
    } else {
      (startInt to endInt).by(-1)
    }
  }
}
