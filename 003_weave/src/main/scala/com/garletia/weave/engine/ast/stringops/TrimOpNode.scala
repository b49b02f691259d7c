/*
 * Node that trims its operand's string value at both ends; the companion apply wraps any operand
 * in string coercion first, and _1 exposes that coerced operand.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.StringTypeCoercionNode
import com.garletia.weave.model.values.StringValue

class TrimOpNode(lhs: ValueNode with StringValue) extends ValueNode with StringValue with Product1[ValueNode with StringValue]{

  override def evaluate(implicit ctx: EvaluationContext) : String = {
    // String.trim removes characters up to U+0020 at each end, so " a \t" gives "a".
    this.lhs.evaluate.trim()
  }

  override def _1: ValueNode with StringValue = lhs

}

object TrimOpNode {
  implicit def apply(lhs : ValueNode) = new TrimOpNode(StringTypeCoercionNode(lhs))
}
