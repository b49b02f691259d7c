/*
 * Answers "is" against a type value by checking that the evaluated right type is assignable from
 * the left operand's valueType.
 */
package com.garletia.weave.engine.ast.equality

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.types.Type

class IsTypeOpNode(lhs: ValueNode, rhs: ValueNode) extends IsOpNode(lhs, rhs) {

  override def evaluate(implicit ctx: EvaluationContext): Boolean = {
    val t1 = lhs.valueType
    // The cast relies on IsOpNode dispatching only TypeType right operands here.
    val t2 = rhs.evaluate.asInstanceOf[Type]
    t2.isAssignableFrom(t1)
  }
}
