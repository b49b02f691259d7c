/*
 * Coerces a child node to a string, converting it with to[StringValue] each time value(ctx) runs
 * and taking attributes from the child.
 */
package com.garletia.weave.engine.ast.coercion

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.transforming.ValueTransformer._
import com.garletia.weave.model.values.wrappers.DelegateValue
import com.garletia.weave.model.values.{AttributesValue, StringValue, Value}

class StringTypeCoercionNode(c: ValueNode) extends TypeCoercionNode(c) with DelegateValue with StringValue {

  override def attributes(ctx: EvaluationContext): Option[AttributesValue] = c.attributes(ctx)

  override def value(ctx: EvaluationContext): Value = c.to[StringValue]
}

object StringTypeCoercionNode {
  /**
   * Nodes that already are a StringValue come back unwrapped, so repeated coercion doesn't stack
   * wrappers. Every other node is wrapped in a new StringTypeCoercionNode.
   */
  def apply(v: ValueNode): ValueNode = v match {
    case sv: StringValue => sv
    case _ => new StringTypeCoercionNode(v)
  }
}
