/*
 * Subtracting one number from another uses spire's Number arithmetic.
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast.ValueNode
import com.garletia.weave.model.values.NumberValue

import spire.math._

class NumberSubtractionNumberOpNode(lhs: ValueNode, rhs:ValueNode) extends SubtractionOpNode(lhs, rhs) with NumberValue {

  /**
   * Both operands evaluate to spire Numbers before subtracting, so 5 minus 7 gives -2.
   */
  override def evaluate(implicit ctx: EvaluationContext): Number = lhs.evaluate -  rhs.evaluate
}
