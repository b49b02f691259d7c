/*
 * Coerces a child node to a number, converting it with to[NumberValue] on each value(ctx) call and
 * passing attributes through from the child. The companion apply is the factory that skips
 * needless wrapping.
 */
package com.garletia.weave.engine.ast.coercion

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values
import com.garletia.weave.model.values.transforming.ValueTransformer._
import com.garletia.weave.model.values.wrappers.DelegateValue
import com.garletia.weave.model.values.{AttributesValue, Value}

class NumberTypeCoercionNode(c: ValueNode) extends TypeCoercionNode(c) with DelegateValue with values.NumberValue {

  override def attributes(ctx: EvaluationContext): Option[AttributesValue] = c.attributes(ctx)

  override def value(ctx: EvaluationContext): Value = c.to[values.NumberValue]
}

object NumberTypeCoercionNode {
  /**
   * A node that already is a NumberValue is returned as it is, and any other node, such as a
   * string node, is wrapped. The test looks at the node's own type, not at its evaluated value.
   */
  def apply(v: ValueNode): ValueNode = v match {
    case nv: values.NumberValue => nv
    case _ => new NumberTypeCoercionNode(v)
  }
}
