/*
 * Camelizes a string expression: the companion coerces any node to a string operand, and
 * evaluation hands that operand's value to Inflector.camelize.
 */
package com.garletia.weave.engine.ast.stringops

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.coercion.StringTypeCoercionNode
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.StringValue

class CamelizeOpNode(lhs: ValueNode with StringValue) extends ValueNode with StringValue with Product1[ValueNode with StringValue] {
  override def _1: ValueNode with StringValue = lhs

  override def evaluate(implicit ctx: EvaluationContext): T = Inflector.camelize(lhs.evaluate)
}

object CamelizeOpNode {
  /**
   * Being implicit, this also converts a bare ValueNode wherever a CamelizeOpNode is expected.
   */
  implicit def apply(lhs: ValueNode): CamelizeOpNode = {
    new CamelizeOpNode(StringTypeCoercionNode(lhs))
  }
}
