/*
 * Concatenates two arrays, evaluating lhs first and then rhs, with the rhs elements placed after
 * the lhs ones. For example, [1, 2] and [3] give [1, 2, 3].
 */
package com.garletia.weave.engine.ast.math

import com.garletia.weave.engine.EvaluationContext
import com.garletia.weave.engine.ast._
import com.garletia.weave.model.structure.ArraySeq
import com.garletia.weave.model.values.{ArrayValue, AttributesValue}

class ArrayAppendArrayOpNode(lhs: ValueNode, rhs: ValueNode) extends AppendOpNode(lhs, rhs) with ArrayValue {
  /**
   * The joined array never carries attributes, whatever the operands had.
   */
  override def attributes(implicit ctx: EvaluationContext): Option[AttributesValue] = None

  override def evaluate(implicit ctx: EvaluationContext): ArraySeq = lhs.evaluate.asInstanceOf[ArraySeq] ++ rhs.evaluate.asInstanceOf[ArraySeq]
}
