/*
 * Wraps a value node in a string coercion, evaluates it in the given context, and returns the
 * singular form that Inflector computes.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.StringTypeCoercionNode
import com.garletia.weave.model.values.StringValue

class SingularizeOpNode(lhs: ValueNode with StringValue) extends ValueNode with StringValue with Product1[ValueNode with StringValue] {
  /**
   * Exposes the operand as the sole Product1 element.
   */
  override def _1: ValueNode with StringValue = lhs

  override def evaluate(implicit ctx: EvaluationContext): T = Inflector.singularize(lhs.evaluate(ctx))
}

object SingularizeOpNode{
  /**
   * Because this is implicit, any ValueNode converts where a SingularizeOpNode is expected.
   */
  implicit def apply(lhs : ValueNode) : SingularizeOpNode = new SingularizeOpNode(StringTypeCoercionNode(lhs))
}
