/*
 * Adds a value after an array. The left operand must evaluate to an ArraySeq or the cast throws,
 * and the right node is passed unevaluated to ++.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.ArrayValue

class ArrayAdditionAnyOpNode(lhs: ValueNode, rhs: ValueNode) extends AdditionOpNode(lhs, rhs) with ArrayValue {
  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = lhs.evaluate.asInstanceOf[ArraySeq] ++ rhs
}
