/*
 * Node that feeds its operand's string value to Inflector.underscore; the companion apply wraps
 * the operand in string coercion, and _1 returns that wrapped node.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.engine.ast.coercion.StringTypeCoercionNode
import com.garletia.weave.model.values.StringValue

class UnderscoreOpNode(lhs: ValueNode with StringValue) extends ValueNode with StringValue with Product1[ValueNode with StringValue] {

  override def evaluate(implicit ctx: EvaluationContext): T = {
    Inflector.underscore(this.lhs.evaluate)
  }

  override def _1: ValueNode with StringValue = lhs

}

object UnderscoreOpNode {
  /**
   * Because apply is implicit, it also converts any ValueNode wherever an UnderscoreOpNode is
   * expected.
   */
  implicit def apply(lhs: ValueNode) = new UnderscoreOpNode(StringTypeCoercionNode(lhs))
}
