/*
 * Gives a child node the local date-time type. Each value(ctx) call converts the child with
 * to[LocalDateTimeValue], and attributes(ctx) delegates to the child, so the coercion keeps the
 * child's attributes.
 */
package com.garletia.weave.engine.ast.coercion

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.transforming.ValueTransformer._
import com.garletia.weave.model.values.wrappers.DelegateValue
import com.garletia.weave.model.values.{AttributesValue, LocalDateTimeValue, Value}

class LocalDateTimeTypeCoercionNode(c: ValueNode) extends TypeCoercionNode(c) with DelegateValue with LocalDateTimeValue {
  override def attributes(ctx: EvaluationContext): Option[AttributesValue] = c.attributes(ctx)

  override def value(ctx: EvaluationContext): Value = c.to[LocalDateTimeValue]
}
