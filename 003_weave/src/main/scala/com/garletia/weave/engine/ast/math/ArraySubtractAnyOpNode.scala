/*
 * Subtracting any value from an array drops every element that isSimilarTo matches against the
 * right operand node, so all matching elements are removed, not only the first.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.ArrayValue

class ArraySubtractAnyOpNode(lhs: ValueNode, rhs: ValueNode) extends SubtractionOpNode(lhs, rhs) with ArrayValue {
  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = lhs.evaluate.filterNot(v => v.isSimilarTo(rhs))
}
