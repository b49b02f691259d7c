/*
 * Wraps a child node so it reads as an array: value(ctx) converts the child with the
 * ValueTransformer to[ArrayValue] conversion on each call, while attributes(ctx) comes from the
 * child unchanged.
 */
package com.garletia.weave.engine.ast.coercion

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.transforming.ValueTransformer._
import com.garletia.weave.model.values.wrappers.DelegateValue
import com.garletia.weave.model.values.{ArrayValue, AttributesValue, Value}

class ArrayTypeCoercionNode(c: ValueNode) extends TypeCoercionNode(c) with DelegateValue with ArrayValue {

  override def attributes(ctx: EvaluationContext): Option[AttributesValue] = c.attributes(ctx)

  override def value(ctx: EvaluationContext): Value = c.to[ArrayValue]
}
