/*
 * Turns a selection into a yes/no test. It evaluates the wrapped selection and yields true when
 * evaluation finishes, and false when it fails with one of the caught lookup errors.
 */
package com.garletia.weave.engine.ast.selectors

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.BooleanValue

object ExistsSelectorNode {
  def apply(lhs: ValueNode): ValueNode = new ExistsSelectorNode(lhs)
}

class ExistsSelectorNode(lhs: ValueNode) extends BooleanValue with ValueNode with Product1[ValueNode] {
  override def _1: ValueNode = lhs

  // The selection exists if evaluating it raises none of the "not found" errors
  override def evaluate(implicit ctx: EvaluationContext): T = {
    // The evaluated value is discarded, since only whether evaluation finishes matters. Any
    // exception outside the four caught types still reaches the caller instead of becoming false.
    try {
      lhs.evaluate
      true
    } catch {
      case _: KeyNotFoundException =>
        false
      case _: IndexOutOfBoundsException =>
        false
      case _: AttributeNotFoundException =>
        false
      case _: NoAttributesDefinedException =>
        false
    }
  }
}
