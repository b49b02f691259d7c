/*
 * Treats a child node as a range. value(ctx) yields the child converted by to[RangeValue], worked
 * out again on each call, and attributes(ctx) returns the child's attributes unchanged.
 */
package com.garletia.weave.engine.ast.coercion

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.transforming.ValueTransformer._
import com.garletia.weave.model.values.wrappers.DelegateValue
import com.garletia.weave.model.values.{AttributesValue, RangeValue, Value}

class RangeTypeCoercionNode(c: ValueNode) extends TypeCoercionNode(c) with DelegateValue with RangeValue {
  override def attributes(ctx: EvaluationContext): Option[AttributesValue] = c.attributes(ctx)

  override def value(ctx: EvaluationContext): Value = c.to[RangeValue]
}
