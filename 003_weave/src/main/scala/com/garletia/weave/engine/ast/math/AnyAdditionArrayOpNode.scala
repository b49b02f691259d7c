/*
 * Adds a value in front of an array. The right operand is evaluated and cast to ArraySeq, which
 * throws ClassCastException if it is anything else. The left operand is passed unevaluated to +++.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.ArrayValue

class AnyAdditionArrayOpNode(lhs: ValueNode, rhs: ValueNode) extends AdditionOpNode(lhs, rhs) with ArrayValue {
  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = rhs.evaluate.asInstanceOf[ArraySeq] +++ lhs
}
