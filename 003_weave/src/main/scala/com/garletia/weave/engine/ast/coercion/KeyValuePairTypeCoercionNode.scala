/*
 * Presents a child node as a key-value pair, taking attributes from the child and converting it
 * with to[KeyValuePairValue] for value(ctx).
 */
package com.garletia.weave.engine.ast.coercion

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.transforming.ValueTransformer._
import com.garletia.weave.model.values.wrappers.DelegateValue
import com.garletia.weave.model.values.{AttributesValue, KeyValuePairValue, Value}

class KeyValuePairTypeCoercionNode(c: ValueNode) extends TypeCoercionNode(c) with DelegateValue with KeyValuePairValue {
  override def attributes(ctx: EvaluationContext): Option[AttributesValue] = c.attributes(ctx)

  override def value(ctx: EvaluationContext): Value = c.to[KeyValuePairValue]

  /**
   * The condition comes from a fresh conversion, separate from the one value(ctx) makes, so each
   * of the two calls converts the child on its own.
   */
  override def condition(ctx: EvaluationContext): Boolean = c.to[KeyValuePairValue].condition(ctx)
}
