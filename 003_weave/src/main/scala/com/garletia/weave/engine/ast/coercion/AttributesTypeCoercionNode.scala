/*
 * Presents a child node as an attributes value: value(ctx) converts the child through
 * to[AttributesValue] each time it is asked, and attributes(ctx) passes straight through to the
 * child's own attributes.
 */
package com.garletia.weave.engine.ast.coercion

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.transforming.ValueTransformer._
import com.garletia.weave.model.values.wrappers.DelegateValue
import com.garletia.weave.model.values.{AttributesValue, Value}

class AttributesTypeCoercionNode(c: ValueNode) extends TypeCoercionNode(c) with DelegateValue with AttributesValue {
  override def attributes(ctx: EvaluationContext): Option[AttributesValue] = c.attributes(ctx)

  override def value(ctx: EvaluationContext): Value = c.to[AttributesValue]
}
